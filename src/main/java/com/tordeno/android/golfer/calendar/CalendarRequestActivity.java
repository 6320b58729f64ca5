/*
 * Shows a reservation request form for the event held in CalendarEvent.currentEvent and sends it.
 * onCreate shapes the form: titles containing "Golf" get group wording and a caddie switch, and
 * events that allow a time choice show a time button. The request button hides the keyboard,
 * disables itself, shows the progress bar and calls makeRequest. makeRequest checks the party size
 * and posts through CalendarEvent.requestEventWithSize. On success addToCalendar opens the system
 * calendar insert screen, and onActivityResult then shows a confirmation and closes the activity;
 * on error an alert is shown whose OK button also closes it.
 */
package com.tordeno.android.golfer.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.calendar.models.CalendarEvent;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarRequestActivity extends ProgressDialogActivity {
    /**
     * Points at the shared CalendarEvent.currentEvent; the time picker, makeRequest and
     * addToCalendar all read its date, duration, ID and text fields.
     */
    CalendarEvent event;
    EditText notes;
    EditText numInParty;
    TextView numLbl;
    Spinner responseSpinner;
    ProgressBar progressBar;
    View caddieView;
    Switch caddieSwitch;
    /**
     * Request code that lets onActivityResult recognise the return from the calendar insert
     * screen.
     */
    static final int CALENDAR_REQUEST = 1;

    TextView timeTV;
    Date startTime;
    Date endTime;

    /**
     * Set once in onCreate from the displayed title and only used there to pick labels and caddie
     * visibility.
     */
    Boolean isGolfEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_request);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // CalendarEvent.currentEvent must be set before this activity starts, or the next line
        // throws NullPointerException on event.eventName.
        event = CalendarEvent.currentEvent;
        TextView title = findViewById(R.id.titleText);
        title.setText(event.eventName);


        caddieView = findViewById(R.id.caddie);
        caddieSwitch = findViewById(R.id.caddie_switch);

        // Case-sensitive substring match: "Golf Day" counts as a golf event, "golf day" does not.
        if (title.getText().toString().contains("Golf")) {
            isGolfEvent = true;
        }

        numInParty = findViewById(R.id.num_text);
        notes = findViewById(R.id.notes_text);
        numLbl = findViewById(R.id.num_lbl);
        // Only the golf branch shows the caddie row, but makeRequest sends
        // caddieSwitch.isChecked() for every event, hidden or not.
        if (isGolfEvent) {
            numInParty.setHint("# in Group");
            notes.setHint("Please let us know the names of all other members and guests in your group.");
            numLbl.setText("# IN GROUP");
            caddieView.setVisibility(View.VISIBLE);
        } else {
            caddieView.setVisibility(View.GONE);
        }

        responseSpinner = findViewById(R.id.response_type_btn);
        // The chosen spinner text is sent unchanged as the "confirmation" field of the request.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.response_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        responseSpinner.setAdapter(adapter);

        Button timeBtn = findViewById(R.id.time_button);
        timeBtn.setOnClickListener(timeBtnClicked);

        timeTV = findViewById(R.id.date_text);

        // When hidden, the picker never writes to timeTV, so its laid-out text is what makeRequest
        // sees; only the exact text "Time" is turned into an empty time.
        if (event.allowTimeChoice) {
            timeBtn.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.VISIBLE);
        } else {
            timeBtn.setVisibility(View.GONE);
            timeTV.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.directory_progress);
        // INVISIBLE keeps the bar's space in the layout; the error and result paths later use
        // GONE.
        progressBar.setVisibility(View.INVISIBLE);

        Button requestBtn = findViewById(R.id.request_btn);
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) CalendarRequestActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Disabling stops a second tap from sending a duplicate request; only a failed
                // check or a request error enables the button again.
                view.setEnabled(false);

                progressBar.setVisibility(View.VISIBLE);
                makeRequest();
            }
        });
    }


    /**
     * Opens a dialog with a TimePicker; its set button combines the event's day with the chosen
     * hour and minute, and falls back to the event start when the result lies outside the event
     * window.
     */
    View.OnClickListener timeBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final View dialogView = View.inflate(CalendarRequestActivity.this, R.layout.time_picker, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(CalendarRequestActivity.this).create();

            dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
                    // get the selected date from the picker

                    Calendar cal =  new GregorianCalendar();
                    // Starting from eventDate keeps its year, month, day, seconds and
                    // milliseconds; only hour and minute are replaced.
                    cal.setTime(event.eventDate);
                    cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                    Date time = cal.getTime();

                    Date set = time;
                    // With an event at 10:00 and duration 4, picking 12:30 is kept, while 14:00 or
                    // 15:00 fall back to 10:00 because the window end is exclusive.
                    if (isDateBetween(time, event.eventDate, event.duration.intValue()) == false){
                        set = event.eventDate;
                    }

                    // update the time text view
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");

                    // The formatted text (month abbreviation, 12-hour clock, AM/PM marker, default
                    // locale and zone) is exactly what makeRequest later sends as time_date.
                    timeTV.setText(formatter.format(set));
                    alertDialog.dismiss();
                }
            });

            alertDialog.setView(dialogView);
            alertDialog.show();
        }
    };

    /**
     * True only when date is strictly after startDate and strictly before startDate plus duration
     * hours; both ends are excluded, so picking the exact start also returns false.
     */
    Boolean isDateBetween(Date date, Date startDate, Integer duration){
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.HOUR, duration);
        Date end = c.getTime();

        if (date.after(startDate) && date.before(end)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validates the party size, then sends the request; the callback decides between adding to the
     * calendar and restoring the form with an alert.
     */
    void makeRequest() {
        // The length check runs first so an empty field never reaches Integer.parseInt; values
        // like "0" or "-2" fail the second check.
        if (numInParty.getText().toString().length() == 0 || Integer.parseInt(numInParty.getText().toString()) < 1) {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.request_btn).setEnabled(true);
            Common.showAlertDialog(this,"Alert","We need the number of people in your party to make a reservation request.", getString(R.string.ok), null, null);
        } else {
            // "Time" is treated as the untouched placeholder and sent as an empty string.
            String result = timeTV.getText().toString().contentEquals("Time") ? "" : timeTV.getText().toString();
            // Size is passed as the raw field text, not the parsed integer.
            CalendarEvent.requestEventWithSize(CalendarRequestActivity.this, numInParty.getText().toString(), notes.getText().toString(), event.eventID, responseSpinner.getSelectedItem().toString(), result, caddieSwitch.isChecked(),
                    error -> {
            // A null error means the server accepted the request; the progress bar stays visible
            // until onActivityResult hides it.
            if (error == null) {
                addToCalendar();
            } else {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.request_btn).setEnabled(true);
                Common.showAlertDialog(this, "Alert", "Error Processing reservation request. Please try again.", getString(R.string.ok), () -> {
                    finish();
                }, null);
            }
        });
        }
    }



    /**
     * Pre-fills a calendar insert screen with the event's title, location and description; the
     * calendar app handles saving.
     */
    void addToCalendar() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(Events.TITLE, event.eventName);
        intent.putExtra(Events.EVENT_LOCATION, event.eventLocation);
        intent.putExtra(Events.DESCRIPTION, event.eventDetails);

        // The calendar entry starts at the event's own start time, not at any time chosen in the
        // picker.
        long startMillis = event.eventDate.getTime();
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);

        // events are added with a fixed length of one hour
        Float duration = (float) (60 * 60 * 1000);
        // 60 * 60 * 1000 = 3,600,000 ms, so the entry always ends one hour after start, whatever
        // event.duration says.
        long endMillis = startMillis + duration.longValue();
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);

        startActivityForResult(intent, CALENDAR_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code, including a cancelled insert, leads to the confirmation, because the
        // server request has already succeeded by this point.
        if (requestCode == CALENDAR_REQUEST) {
            progressBar.setVisibility(View.GONE);
            Common.showAlertDialog(this,"Message","Reservation Request Received. We will send a confirmation shortly.", getString(R.string.ok), () -> {
                finish();
            }, null);
        }
    }

}
