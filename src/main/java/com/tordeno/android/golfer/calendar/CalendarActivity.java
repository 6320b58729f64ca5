/*
 * Shows a month calendar of events for one calendar id passed in the intent, with a list under it
 * of the events for the chosen day or the shown month. onCreate wires the views through
 * setupCalendar, then getEvents fetches the events through CalendarEvent.getEventsForId. The fetch
 * callback stores them in allEvents, puts one dot per event on the calendar and lists the current
 * month. Day clicks, month scrolls and the today button filter allEvents again into currentEvents,
 * which feeds the adapter and is read back by its getView. Tapping a row or its request button
 * stores the event in the static CalendarEvent.currentEvent before starting the next screen.
 */
package com.tordeno.android.golfer.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.CalendarDayEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.calendar.models.CalendarEvent;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends ProgressDialogActivity {

    private static final String TAG = "Calendar Activity";

    ProgressBar progressBar;
    CompactCalendarView calendarView;
    TextView monthTv, noEventsView, eventsLoadingView;
    ListView eventListView;
    CalEventAdapter eventAdapter;
    /**
     * The list shown in the ListView. getView reads rows from this field, so it must hold the same
     * items in the same order as the adapter.
     */
    ArrayList<CalendarEvent> currentEvents = new ArrayList<>();
    /**
     * Every event fetched for this calendar. It starts empty, is replaced by the getEvents
     * callback, and all filtering works from it.
     */
    ArrayList<CalendarEvent> allEvents = new ArrayList<>();
    CalendarEvent eventRegistering;
    String eventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Requires the launching intent to carry extras holding calendar_id and title.
        eventId = getIntent().getExtras().getString("calendar_id");
        // setupCalendar must run before getEvents, because the fetch callback uses eventAdapter,
        // the calendar view and the status text views that setupCalendar assigns.
        setupCalendar();
        getEvents();

        TextView title = findViewById(R.id.titleText);
        String titlestring = getIntent().getExtras().getString("title");
        title.setText(titlestring);

        progressBar = findViewById(R.id.scroll_progress);
        progressBar.setVisibility(View.INVISIBLE);

        Button todayBtn = findViewById(R.id.todayBtn);
        todayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setCurrentDate(new Date());
                try {
                    monthTv.setText(getMonth(new Date()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Lists only today's events, matching the day just selected on the calendar.
                loadEventsForDate(Calendar.getInstance().getTime(), "day");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to Firebase Analytics as Calendar each time the activity comes to the
        // front.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Calendar", null /* class override */);
    }

    private ArrayList<Date> getSevendDaysAfterDate(Date initialDate) {
        Calendar cal = Calendar.getInstance();
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {

            dates.add(cal.getTime());

            cal.add(Calendar.DATE, 1);

        }

        return dates;

    }

    private ArrayList<Date> getMonthAfterDate(Date initialDate) {
        Calendar cal = Calendar.getInstance();
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            dates.add(cal.getTime());
            cal.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private void setupCalendar() {
        calendarView = findViewById(R.id.compactcalendar_view);
        noEventsView = findViewById(R.id.noEvents_view);
        eventsLoadingView = findViewById(R.id.eventsLoading_view);
        // The loading text shows until events arrive, and the empty message stays hidden so it
        // does not appear before the fetch completes.
        eventsLoadingView.setVisibility(View.VISIBLE);
        noEventsView.setVisibility(View.INVISIBLE);

        calendarView.drawSmallIndicatorForEvents(true);
        // calListener is a field set when the activity is constructed, so it is already non-null
        // here.
        calendarView.setListener(calListener);
        calendarView.setShouldShowMondayAsFirstDay(false);
        calendarView.setUseThreeLetterAbbreviation(true);

        monthTv = findViewById(R.id.monthText);
        try {
            monthTv.setText(getMonth(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //ListView
        eventListView = findViewById(R.id.list);
        // The adapter gets the list object that currentEvents holds now. Later steps replace the
        // field, and loadEventsForDate refills the adapter from the new list so that the rows and
        // getView stay in step.
        eventAdapter = new CalEventAdapter(this, this.currentEvents);
        eventListView.setAdapter(eventAdapter);
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes currentEvents, which matches the adapter rows as long as they
                // were filled from it.
                eventRegistering = currentEvents.get(position);
                // The details screen reads the event from this static field rather than from
                // intent extras, so it must be set before startActivity.
                CalendarEvent.currentEvent = eventRegistering;
                CalendarActivity _this = CalendarActivity.this;
                Intent i = new Intent(CalendarActivity.this, CalendarEventDetailsActivity.class);
                startActivity(i);
            }
        });
        // allEvents is still empty at this point, so this only clears any dots. The fetch callback
        // calls it again once data has arrived.
        reloadCalendar();
    }

    /**
     * Replaces currentEvents with the events in the same period as date, then shows either the
     * list or the empty message. type selects day, month or year.
     */
    private void loadEventsForDate(Date date, String type) {
        eventsLoadingView.setVisibility(View.VISIBLE);
        currentEvents = getEventsForDate(date, type);
        eventAdapter.clear();
        eventAdapter.addAll(currentEvents);
        if (currentEvents.size() == 0) {
            eventsLoadingView.setVisibility(View.INVISIBLE);
            noEventsView.setVisibility(View.VISIBLE);
        } else {
            eventsLoadingView.setVisibility(View.INVISIBLE);
            noEventsView.setVisibility(View.INVISIBLE);
        }

    }

    private void loadEventsForDate(Date date, String type, ArrayList<CalendarEvent> allEvents) {
        eventAdapter.clear();
        eventAdapter.addAll(allEvents);
        eventAdapter.notifyDataSetChanged();
        if (allEvents.size() == 0) {
            noEventsView.setVisibility(View.VISIBLE);
        } else {
            noEventsView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Matches by formatting both dates with the same pattern and comparing the strings. For
     * example, with month, an event on the 15th and a query on the 3rd of the same month both give
     * the same yyyyMM string, so they match. Time of day is ignored, and an unknown type falls
     * back to matching by day.
     */
    private ArrayList<CalendarEvent> getEventsForDate(Date date, String type) {
        ArrayList<CalendarEvent> evtsForDate = new ArrayList<>();
        for (CalendarEvent evt : allEvents) {
            SimpleDateFormat sdf = new SimpleDateFormat();
            switch (type) {
                case "day":
                    sdf.applyPattern("yyyyMMdd");
                    break;
                case "month":
                    sdf.applyPattern("yyyyMM");
                    break;
                case "year":
                    sdf.applyPattern("yyyy");
                    break;
                default:
                    sdf.applyPattern("yyyyMMdd");
            }
            if (sdf.format(evt.eventDate).equals(sdf.format(date))) {
                evtsForDate.add(evt);
            }
        }
        return evtsForDate;
    }

    /**
     * Returns the full month name in the device's default locale, without the year.
     */
    static private String getMonth(Date date) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
        String month_name = month_date.format(cal.getTime());
        return month_name;
    }

    private void reloadCalendar() {
        // Clears the old dots first so that repeated calls do not stack duplicates. It then adds
        // one dot per event, all in the same color, at the event's time in milliseconds.
        calendarView.removeAllEvents();
        ArrayList<CalendarDayEvent> evts = new ArrayList<>();
        for (CalendarEvent evt : allEvents) {
            CalendarDayEvent calEvt = new CalendarDayEvent(evt.eventDate.getTime(), Color.parseColor("#4172AA"));
            evts.add(calEvt);
        }
        calendarView.addEvents(evts);
    }

    CompactCalendarView.CompactCalendarViewListener calListener = new CompactCalendarView.CompactCalendarViewListener() {
        @Override
        public void onDayClick(Date dayClicked) {
            // Lists only the events on the clicked day, then highlights the selected day.
            loadEventsForDate(dayClicked, "day");
            calendarView.setCurrentSelectedDayBackgroundColor(Color.parseColor("#CEE9F2"));
        }

        @Override
        public void onMonthScroll(Date newDate) {
            noEventsView.setVisibility(View.INVISIBLE);
            // Resets the selected-day highlight to the view's drawing-cache background color, so
            // no day looks selected after a scroll.
            calendarView.setCurrentSelectedDayBackgroundColor(calendarView.getDrawingCacheBackgroundColor());
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            try {
                monthTv.setText(month_date.format(newDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empties the list at once and shows the loading text while the scroll settles.
            eventAdapter.clear();
            eventAdapter.notifyDataSetChanged();
            eventsLoadingView.setVisibility(View.VISIBLE);
            // After 300 ms this lists the events of the newly shown month and hides the loading
            // text, using newDate captured from the parameter.
            calendarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadEventsForDate(newDate, "month");
                    eventsLoadingView.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    };

    private void getEvents() {
        CalendarEvent.getEventsForId(this.eventId, this, new CalendarEvent.GetEventsCallback() {
            @Override
            public void callback(ArrayList<CalendarEvent> allEvents) {
                // Replaces the whole event set with the fetched list, redraws the dots, then lists
                // the events in the current month, which also replaces currentEvents.
                CalendarActivity.this.allEvents = allEvents;
                currentEvents = allEvents;
                reloadCalendar();
                loadEventsForDate(new Date(), "month");
            }
        });
    }

    public class CalEventAdapter extends ArrayAdapter<CalendarEvent> {
        public CalEventAdapter(Context context, ArrayList<CalendarEvent> events) {
            super(context, 0, events);
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // Reads from currentEvents rather than getItem, relying on the adapter having been
            // filled from that list.
            final CalendarEvent event = currentEvents.get(position);
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(CalendarActivity.this).inflate(R.layout.listview_item_calendar, parent, false);
            } else {
                view = convertView;
            }
            TextView nameTV = view.findViewById(R.id.nameTV);
            TextView dateTV = view.findViewById(R.id.dateTV);
            nameTV.setText(event.eventName);
            SimpleDateFormat sdf = new SimpleDateFormat();
            // All-day events show only the month name and day. Timed events add a short month, the
            // day, "at" and a 12-hour clock time.
            if (event.allDayEvent) {
                sdf.applyPattern("MMMM d");
            } else {
                sdf.applyPattern("MMM d 'at' h:mm a");
            }
            dateTV.setText(sdf.format(event.eventDate));
            ImageView eventImage = view.findViewById(R.id.event_image);
            // Sets the default icon first so that a recycled row drops the previous event's
            // picture.
            eventImage.setImageResource(R.drawable.user_profile_icon);
            Log.d(TAG, "picture path: " + event.picturePath);
            // A missing path and the literal text null both mean there is no picture. Otherwise
            // Picasso loads the path, with the default icon as placeholder and on error.
            if (event.picturePath == null || event.picturePath.contentEquals("null")) {
                eventImage.setImageResource(R.drawable.user_profile_icon);
            } else {
                Log.d(TAG, "Calling Picasso... picture path");
                Picasso.get().load(event.picturePath)
                        .placeholder(R.drawable.user_profile_icon)
                        .error(R.drawable.user_profile_icon)
                        .into(eventImage);
            }
            Button requestBtn = view.findViewById(R.id.request_btn);
            // INVISIBLE hides the button but keeps its space in the row, unlike GONE. The listener
            // is set only when requests are allowed.
            if (!event.allowRequests) {
                requestBtn.setVisibility(View.INVISIBLE);
            } else {
                requestBtn.setVisibility(View.VISIBLE);
                requestBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped event in the static field before opening the request
                        // screen, the same way the row click does for the details screen.
                        CalendarEvent.currentEvent = event;
                        Intent i = new Intent(CalendarActivity.this, CalendarRequestActivity.class);
                        startActivity(i);
                    }
                });
            }

            return view;
        }
    }

}
