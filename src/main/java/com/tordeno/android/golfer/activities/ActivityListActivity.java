/*
 * Lists bookable activity sessions for the member and narrows them to one day through a horizontal
 * date picker. onCreate reads the filter params from the intent, builds the service and adapter,
 * lays out the views and starts loadActivities. A successful response replaces mActivitySessions,
 * and updateCalendar builds the picker from the response's date range. It then selects the first
 * session's day, and each date selection re-filters through updateActivitySessions into
 * mSelectedDateActivitySessions. Item clicks and returned results index into that per-day list,
 * and a confirmed signup updates the session locally and then opens a calendar insert.
 */
package com.tordeno.android.golfer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.adapter.ActivityListAdapter;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityListActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener,
    ActivityListAdapter.ActivityListItemClickListener {

    /**
     * Extra key under which the launcher puts a serializable ActivityListParams holding the
     * filters sent to listSessions.
     */
    public static final String ACTIVITIES_PARAM_KEY = "params";
    public static final String ACTIVITIES_TITLE_KEY = "activities_title";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * CALENDAR_REQUEST is only sent with the calendar insert and has no branch there.
     */
    public static final int CONFIRM_REQUEST = 1;
    public static final int CALENDAR_REQUEST = 2;
    public static final int WAIT_LIST_REQUEST = 3;

    private ActivityListParams mParams = null;
    private String mTitle;

    private ActivityService mService;
    /**
     * Every session from the last successful load, used by the picker's disable predicate and as
     * the source for per-day filtering.
     */
    private ArrayList<ActivitySession> mActivitySessions;
    /**
     * Sessions of the selected day; after a date is chosen this is what the adapter shows, so list
     * positions refer to this list.
     */
    private ArrayList<ActivitySession> mSelectedDateActivitySessions;
    private ActivityListAdapter mAdapter;
    private TextView mEmptyMessage;

    private static final String TAG = "ActivityListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);

        // Params and title come from the launching intent's extras; a null title leaves the
        // toolbar's own title in place.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mParams = (ActivityListParams) b.getSerializable(ACTIVITIES_PARAM_KEY);
            mTitle = b.getString(ACTIVITIES_TITLE_KEY);
        }

        mService = Common.getRetrofit(this).create(ActivityService.class);
        mActivitySessions = new ArrayList<>();
        // The adapter starts with the empty list so the RecyclerView can be attached before any
        // data arrives.
        mAdapter = new ActivityListAdapter(this, mActivitySessions, this);
        setupUI();
        // Runs after setupUI because the response callback uses mEmptyMessage and the adapter that
        // setupUI wires up.
        loadActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the "Activities" screen on every resume, not only on first creation.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Activities", null);
    }

    @Override
    public void leftOptionClicked() {
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

    }

    private void setupUI() {
        // Toolbar
        ToolbarView mToolbarView = (ToolbarView) findViewById(R.id.activity_list_toolbar);
        mToolbarView.setToolbarViewListener(this);
        if (mTitle != null) {
            mToolbarView.setToolbarTitle(mTitle);
        }

        setSupportActionBar(mToolbarView);

        // Activity list
        RecyclerView mActivityList = (RecyclerView) findViewById(R.id.activity_list_recyclerview);
        mActivityList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mActivityList.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        mActivityList.setAdapter(mAdapter);

        // Empty message
        mEmptyMessage = (TextView) findViewById(R.id.activity_list_empty_message);
        mEmptyMessage.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
    }

    private void loadActivities() {
        startProgress("Loading...");
        // Captured so the Toast in the anonymous callback gets the Activity as context, since
        // there `this` is the Callback.
        ActivityListActivity self = this;

        // Asynchronous request; Retrofit on Android delivers onResponse and onFailure on the main
        // thread, so the callbacks touch views directly.
        mService.listSessions(Common.getMemberID(this), mParams.filterTags,
            mParams.instructorCode, mParams.hideIfFull, mParams.weeksToLoad)
            .enqueue(new Callback<ActivityData>() {
                @Override
                public void onResponse(Call<ActivityData> call, Response<ActivityData> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            final ActivityData data = response.body();
                            // The full list is shown briefly, then updateCalendar narrows the
                            // adapter to the first session's day.
                            mActivitySessions = new ArrayList<>(data.sessions);
                            mAdapter.refresh(mActivitySessions);
                            updateCalendar(data);
                        }
                    }

                    // Also runs for unsuccessful HTTP responses, where the previous list decides:
                    // on a first load it is still the empty list from onCreate, so the message
                    // shows.
                    if (mActivitySessions == null || mActivitySessions.size() == 0) {
                        mEmptyMessage.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyMessage.setVisibility(View.GONE);
                    }

                    endProgress();
                }

                @Override
                public void onFailure(Call<ActivityData> call, Throwable t) {
                    Log.e(TAG, "failure loading activity data", t);
                    endProgress();
                    android.widget.Toast.makeText(self,
                        "Sorry, something went wrong.",
                        android.widget.Toast.LENGTH_LONG).show();
                }
            });
    }

    private void updateCalendar(final ActivityData data) {
        // The same pattern formats picker dates for comparison with startDateLocal, so the two
        // strings must match exactly apart from letter case.
        final SimpleDateFormat df = new SimpleDateFormat("M/d/yyyy", Locale.US);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // If either string fails to parse, the error is printed and that bound keeps the current
        // moment from getInstance.
        try {
            startDate.setTime(df.parse(data.startDate));
            endDate.setTime(df.parse(data.endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Widens the picker range by one day before the server's start date and one day after its
        // end date.
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        endDate.add(Calendar.DAY_OF_MONTH, +1);

        HorizontalCalendar.Builder builder = new HorizontalCalendar.Builder(this, R.id.cvActivityDayPicker)
            .range(startDate, endDate)
            .datesNumberOnScreen(7)
            .configure()
            .showTopText(false)
            .textColor(ApplicationPS.sharedInstance.getMenuSectionFontColor(), ApplicationPS.sharedInstance.getMenuSectionColor())
            .end()
            .disableDates(new HorizontalCalendarPredicate() {
                @Override
                public boolean test(Calendar date) {
                    if (mActivitySessions == null || mActivitySessions.size() <= 0)
                        return true;

                    // Today at 00:00:00.000 local time, so earlier days are disabled while today
                    // itself stays selectable.
                    Calendar min = Calendar.getInstance();
                    min.set(Calendar.HOUR_OF_DAY, 0);
                    min.set(Calendar.MINUTE, 0);
                    min.set(Calendar.SECOND, 0);
                    min.set(Calendar.MILLISECOND, 0);

                    // Latest selectable date is the start of the last session
                    Calendar max = Calendar.getInstance();
                    // startsAt holds seconds and is a long, so ×1000 gives milliseconds without
                    // int overflow, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms. This is the
                    // latest start only if the list is ordered by startsAt.
                    long maxStartInterval = mActivitySessions.get(mActivitySessions.size() - 1).startsAt * 1000;
                    max.setTimeInMillis(maxStartInterval);

                    // Formatted with the same M/d/yyyy pattern as startDateLocal so the two
                    // strings can be compared directly.
                    String formatedDate = df.format(date.getTime());
                    ArrayList<ActivitySession> activitySessions = mActivitySessions.stream()
                        .filter(e -> e.startDateLocal.equalsIgnoreCase(formatedDate))
                        .collect(Collectors.toCollection(() -> new ArrayList<>()));

                    return date.getTime().before(min.getTime())
                        || date.getTime().after(max.getTime())
                        || activitySessions.size() == 0;
                }

                @Override
                public CalendarItemStyle style() {
                    // Style applied to disabled dates: gray middle and bottom text. A new object
                    // is stored in the static field on each call.
                    sDisabledItemStyle = new CalendarItemStyle();
                    sDisabledItemStyle.setColorBottomText(Color.GRAY);
                    sDisabledItemStyle.setColorMiddleText(Color.GRAY);
                    return sDisabledItemStyle;
                }
            });

        // The selected date defaults to today; when there are sessions it moves to the first
        // session's day, and the list is filtered to that day before the picker is built.
        Calendar todayDate = Calendar.getInstance();
        if (mActivitySessions != null && mActivitySessions.size() > 0) {
            long todayStartInterval = mActivitySessions.get(0).startsAt * 1000;
            todayDate.setTimeInMillis(todayStartInterval);
            updateActivitySessions(df.format(todayDate.getTime()));
        }

        HorizontalCalendar calendar = builder.defaultSelectedDate(todayDate).build();

        // mutate() gives the drawable its own state, so the color filter does not tint other users
        // of the same resource. With SRC mode the filter color replaces the drawable's own color:
        // the menu section color for unselected dates and list_background for the selected one.
        Drawable defBackground = getDrawable(R.drawable.calendar_date_background);
        if (defBackground != null) {
            defBackground.mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
            calendar.getDefaultStyle().setBackground(defBackground);
        }

        Drawable selBackground = getDrawable(R.drawable.calendar_date_background);
        if (selBackground != null) {
            selBackground.mutate().setColorFilter(getColor(R.color.list_background), PorterDuff.Mode.SRC);
            calendar.getSelectedItemStyle().setBackground(selBackground);
        }

        calendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                String formatedDate = df.format(date.getTime());
                if (mActivitySessions != null && mActivitySessions.size() > 0) {
                    updateActivitySessions(formatedDate);
                }
            }

            @Override
            public void onCalendarScroll(HorizontalCalendarView v, int dx, int dy) {}
        });
        // Called after the background styles and listener have been set on the built calendar.
        calendar.refresh();
    }

    /**
     * Static, so it is shared by every instance of this screen.
     */
    private static CalendarItemStyle sDisabledItemStyle;

    /**
     * Keeps the sessions whose startDateLocal equals the given string, ignoring case, stores them
     * as the per-day list and makes them the adapter's content.
     */
    public void updateActivitySessions(String formatedDate) {
        mSelectedDateActivitySessions = mActivitySessions.stream()
            .filter(e -> e.startDateLocal.equalsIgnoreCase(formatedDate))
            .collect(Collectors.toCollection(() -> new ArrayList<>()));
        mAdapter.refresh(mSelectedDateActivitySessions);
    }

    @Override
    public void onActivityClicked(int position) {
        // The position comes from the adapter, which shows the per-day list.
        ActivitySession activitySession = mSelectedDateActivitySessions.get(position);
        // Three routes. Waitlist-eligible or already-waitlisted sessions open the signup screen
        // with WAIT_LIST_REQUEST. Unbooked, non-full sessions with a reservation resource open the
        // spot picker. Everything else opens the signup screen with CONFIRM_REQUEST. Both signup
        // routes send the session and a SessionSignup carrying only the two ids as JSON.
        if (activitySession.getIsWaitlistAvailable() || activitySession.inMyWaitlist) {
            SessionSignup signup;
            signup = new SessionSignup();
            signup.activityId = activitySession.activityId;
            signup.activitySessionId = activitySession.activitySessionId;
            Intent intent = new Intent(ActivityListActivity.this, ActivitySessionSignupActivity.class);
            // Set intent data
            intent.putExtra("assu_activity_session", new Gson().toJson(activitySession));
            intent.putExtra("assu_session_signup", new Gson().toJson(signup));
            intent.putExtra("session_item_position", position);
            intent.putExtra("assu_request_code", WAIT_LIST_REQUEST);
            startActivityForResult(intent, WAIT_LIST_REQUEST);

        } else if (activitySession.reservationResourceCode != null && !activitySession.inMyActivities && !activitySession.getIsFull()) {
            Intent intent = new Intent(this, SpotPickerActivity.class);
            intent.putExtra("activity_session", new Gson().toJson(activitySession));
            intent.putExtra("session_item_position", position);
            startActivityForResult(intent, CONFIRM_REQUEST);

        } else {
            SessionSignup signup = new SessionSignup();
            signup.activityId = activitySession.activityId;
            signup.activitySessionId = activitySession.activitySessionId;
            Intent intent = new Intent(ActivityListActivity.this, ActivitySessionSignupActivity.class);
            // Set intent data
            intent.putExtra("assu_activity_session", new Gson().toJson(activitySession));
            intent.putExtra("assu_session_signup", new Gson().toJson(signup));
            intent.putExtra("session_item_position", position);
            intent.putExtra("assu_request_code", CONFIRM_REQUEST);
            startActivityForResult(intent, CONFIRM_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CONFIRM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The result carries the signup as JSON under "signup" and the row index under
                // "position", which defaults to 0.
                final SessionSignup sessionSignup = new Gson().fromJson(data.getStringExtra("signup"), SessionSignup.class);
                final int position = data.getIntExtra("position", 0);
                final ActivitySession activitySession = mSelectedDateActivitySessions.get(position);
                if (activitySession == null)
                    return;

                // onActivityResult runs on the UI thread, so runOnUiThread executes this block
                // right away and myCellIdentifier is set before the calendar description below is
                // built. The guard applies the local change once: marks the session booked, stores
                // the cell, adds one signup (so getSpotsLeft drops by one) and redraws that row.
                runOnUiThread(() -> {
                    if (activitySession.inMyActivities == false) {
                        activitySession.inMyActivities = true;
                        activitySession.myCellIdentifier = sessionSignup.cellIdentifier;
                        activitySession.signupCount++;

                        // refresh list with newly selected item (has cellIdentifier)
                        mAdapter.refreshItem(mSelectedDateActivitySessions, data.getIntExtra("position", 0));
                    }
                });

                // Add to user's calendar
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(Events.TITLE, activitySession.activityName);
                intent.putExtra(Events.DESCRIPTION, activitySession.reservationResourceCode == null ?
                    String.format("%s\n\n%s", activitySession.resourceName, activitySession.activityDescription) :
                    String.format("%s\n\n%s\n\n%s", activitySession.myCellIdentifier, activitySession.resourceName, activitySession.activityDescription));

                // Seconds to milliseconds; the end is the start plus the billable minutes, e.g. 90
                // minutes adds 90×60×1000 = 5,400,000 ms.
                long startMillis = activitySession.startsAt * 1000;
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startMillis + Float.valueOf((activitySession.billableMinutesPerSession * 60 * 1000)).longValue());

                startActivityForResult(intent, CALENDAR_REQUEST);

            }
        }

        // A waitlist result only marks the session waitlisted, adds one to waitlistCount once and
        // redraws the row; no calendar entry is made.
        if (requestCode == WAIT_LIST_REQUEST && resultCode == Activity.RESULT_OK) {
            final ActivitySession activitySession = mSelectedDateActivitySessions.get(data.getIntExtra("position", 0));
            if (activitySession == null)
                return;

            runOnUiThread(() -> {
                if (activitySession.inMyWaitlist == false) {
                    activitySession.inMyWaitlist = true;
                    activitySession.waitlistCount++;
                    mAdapter.refreshItem(mSelectedDateActivitySessions, data.getIntExtra("position", 0));
                }
            });
        }
    }
}
