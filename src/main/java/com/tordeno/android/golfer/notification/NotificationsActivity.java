/*
 * Screen that lists the golfer's notifications, fetched through NotificationService and drawn by
 * NotificationsAdapter. Loading, a confirmed left-swipe delete, an RSVP reply and a completed
 * survey all end in loadNotifications, which replaces mNotifications and passes the new list to
 * the adapter, so the activity and the adapter index the same list. A tap runs at most one action,
 * checked in this order: open an unfinished survey for a result, ask for an RSVP, or parse and run
 * a JSON launcher through LauncherFactory. The system back action resets the stored unread count
 * and broadcasts "ReloadMenu".
 */
package com.tordeno.android.golfer.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.notification.models.Notification;
import com.tordeno.android.golfer.notification.models.NotificationLauncher;
import com.tordeno.android.golfer.notification.models.NotificationSocialEvent;
import com.tordeno.android.golfer.notification.models.NotificationSurvey;
import com.tordeno.android.golfer.survey.SurveyDialogActivity;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.SwipeItemTouchCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends ProgressDialogActivity implements SwipeItemTouchCallback.SwipeItemTouchCallbackListener,
                                                                             NotificationsAdapter.NotificationsAdapterOnClickListener {
    private NotificationService mService;
    /**
     * The same list object the adapter holds; onSwiped and onNotificationClicked index it by
     * adapter position, so each reassignment is followed by mAdapter.refresh with the new
     * reference.
     */
    private ArrayList<Notification> mNotifications;
    private NotificationsAdapter mAdapter;
    private TextView mEmptyTextView;

    /**
     * Matches the survey screen's result in onActivityResult back to the launch in
     * onNotificationClicked.
     */
    private final int SURVEY_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mService = Common.getRetrofit(this).create(NotificationService.class);
        mNotifications = new ArrayList<>();
        // The adapter starts with the same empty list, and this activity is both its context and
        // its click listener.
        mAdapter = new NotificationsAdapter(this, mNotifications, this);
        setupUI();
        loadNotifications();
        // A pushed notification whose action acts in place (LauncherFactory.notifyFromPush) runs
        // that action here once, as a tap on a listed notification runs its launcher; a recreated
        // screen (savedInstanceState set) does not run it again.
        Intent intent = getIntent();
        if (savedInstanceState == null && intent.getStringExtra("launch_action") != null) {
            LauncherFactory.CreateLauncher(this, null, false, intent.getStringExtra("launch_title"),
                    intent.getStringExtra("launch_subtitle"), intent.getStringExtra("launch_action"),
                    intent.getStringArrayExtra("launch_args")).run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name to Firebase Analytics each time the screen resumes, not only on
        // first creation.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this , "Notifications", null);
    }

    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.notifications_toolbar);
        // Toolbar background, title and back-icon colours all come from the shared ApplicationPS
        // instance.
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        TextView toolbarTextView = findViewById(R.id.notifications_toolbar_title);
        toolbarTextView.setText(getString(R.string.notification_title));
        toolbarTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        ImageView backButtonImageView = findViewById(R.id.notifications_toolbar_left_icon);
        backButtonImageView.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        RecyclerView recyclerView = findViewById(R.id.notifications_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        recyclerView.setAdapter(mAdapter);
        // Only ItemTouchHelper.LEFT is passed as a swipe direction, and this activity receives the
        // swipe through onSwiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeItemTouchCallback(0, ItemTouchHelper.LEFT, this, this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        mEmptyTextView = findViewById(R.id.notifications_empty_textview);
        mEmptyTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
    }

    private void loadNotifications() {
        // Each branch of the callback calls endProgress, so the dialog closes on a reply and on a
        // failure alike.
        startProgress("Loading...");
        mService.getNotifications(Common.getMemberID(this)).enqueue(new Callback<ArrayList<Notification>>() {
            @Override
            public void onResponse(Call<ArrayList<Notification>> call, Response<ArrayList<Notification>> response) {
                endProgress();
                // A non-2xx reply, a null body and an empty list all show the empty text. Only an
                // empty list replaces the current list.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    // Set notifications
                    mEmptyTextView.setVisibility(View.GONE);
                    // The response list replaces the field rather than filling it, so the adapter
                    // must be given the new reference as well.
                    mNotifications = response.body();
                    mAdapter.refresh(mNotifications);
                } else {
                    if (response.isSuccessful() && response.body() != null) {
                        mNotifications = response.body();
                        mAdapter.refresh(mNotifications);
                    }
                    mEmptyTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Notification>> call, Throwable t) {
                endProgress();
                // A transport failure keeps the current list and empty-text state and only shows a
                // toast.
                Toast.makeText(NotificationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clear unread notification count
        SharedPreferences preferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);;
        // apply() writes the zero count in the background, so the back navigation is not held up
        // waiting for the write.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unreadNotifications", 0);
        editor.apply();

        // Broadcast this to tell the menu to reload
        Intent intent = new Intent("ReloadMenu");
        // A local broadcast reaches only receivers in this app that are registered for the
        // "ReloadMenu" action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        super.onBackPressed();
    }

    public void onBackButtonClicked(View view){
        // The toolbar back icon calls the superclass directly and skips this class's
        // onBackPressed, so this path neither resets the unread count nor sends the ReloadMenu
        // broadcast.
        super.onBackPressed();
    }

    /**
     * Swipe handler for swipe touch helper, asks to delete the notification
     * @param holder    The view holder for the swiped row
     * @param index     The swipe direction
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int index) {
        // The lambda runs only when OK is pressed. It reads the row position at that moment rather
        // than at swipe time.
        Common.showAlertDialog(this, null, "Delete notification?", getString(R.string.ok), "Cancel", () -> {
            Notification notification = mNotifications.get(holder.getAdapterPosition());
            // If survey notification, we must use survey endpoint
            if (notification.survey != null) {
                // A survey notification has to be removed through its golferSurveyId. The plain
                // endpoint below uses notificationId.
                mService.deleteSurveyNotification(Common.getMemberID(this), notification.survey.golferSurveyId).enqueue(deleteNotificationCallBack());
            } else {
                mService.deleteNotification(Common.getMemberID(this), notification.notificationId).enqueue(deleteNotificationCallBack());
            }
        }, null,null);
    }

    /**
     * Callback for deleting a notification
     * @return  The created callback
     */
    private Callback<ResponseBody> deleteNotificationCallBack() {
        // Both delete calls share this callback. Any HTTP reply, success or error, reloads the
        // list from the server, and only a transport failure shows a toast.
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The deleted row disappears only through this reload; nothing is removed from the
                // local list directly.
                loadNotifications();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(NotificationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onNotificationClicked(int index) {
        // The index comes from getAdapterPosition and can be NO_POSITION (-1) or stale after a
        // reload, so anything outside the list is ignored.
        if (index >= 0 && index < mNotifications.size()) {
            // The branches are tried in order: unfinished survey, required RSVP, then launcher. A
            // notification that matches several runs only the first, and one that matches none
            // does nothing.
            Notification notification = mNotifications.get(index);

            // Launch corresponding survey activity if present and it hasn't been completed
            if (notification.survey != null && (notification.survey.isCompleted == null || !notification.survey.isCompleted.equals("1"))) {
                Intent surveyIntent = new Intent(this, SurveyDialogActivity.class);
                NotificationSurvey survey = notification.survey;
                // The survey id is stored as a String but is passed to the survey screen as an int
                // through Integer.parseInt.
                surveyIntent.putExtra("survey_id", Integer.parseInt(survey.golferSurveyId));
                surveyIntent.putExtra("survey_Q", survey.surveyText);
                // The outcome arrives in onActivityResult under SURVEY_REQUEST_CODE.
                startActivityForResult(surveyIntent, SURVEY_REQUEST_CODE);
            } else if (notification.payload != null && notification.payload.rsvpRequired != null && notification.payload.rsvpRequired.equals("1")) {  // Otherwise if RSVP is required
                // Create an edit text field, for entering number of attendees
                final EditText attendeesField = new EditText(this);
                // Yes sends "1" and No sends "0", and both send the field's text, which may be
                // empty even for Yes. Because setCancelable(false) is set, the dialog closes only
                // through one of those two answers.
                attendeesField.setGravity(Gravity.CENTER);
                attendeesField.setHint("e.g. 4");
                attendeesField.setInputType(InputType.TYPE_CLASS_NUMBER);

                // Show RSVP dialog
                new AlertDialog.Builder(this)
                        .setTitle("RSVP")
                        .setMessage("Will you be able to join us?\n\n" +
                                "If so, please enter total number of guests in your party (including you).")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> sendInviteResponse(notification, "1", attendeesField.getText().toString()))
                        .setNegativeButton("No", (dialog, which) -> sendInviteResponse(notification, "0", attendeesField.getText().toString()))
                        .setView(attendeesField)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .show();
            } else if (Common.isStringValid(notification.launcher)) {
                // Create the NotificationLauncher from our JSON string
                Gson gson = new Gson();
                try {
                    // Gson maps the stored JSON string onto NotificationLauncher's title,
                    // subtitle, action and args, which are passed to LauncherFactory in the same
                    // order as the pushed-intent path in onCreate.
                    NotificationLauncher launcher = gson.fromJson(notification.launcher, NotificationLauncher.class);
                    // Create and run the launcher for this action
                    LauncherFactory factory = LauncherFactory.CreateLauncher(this, null, false,
                            launcher.title, launcher.subtitle, launcher.action, launcher.args);
                    factory.run();
                // Handle failure from parsing the JSON string
                } catch (JsonParseException e) {
                    // Only a JsonParseException from the parse is caught here; the list is left as
                    // it was.
                    Toast.makeText(this, "Sorry, something went wrong while trying to launch this notification.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Send the invite response to the backend, and add calendar event if user is attending
     * @param notification  The notification corresponding to the event
     * @param isAttending   User response (1 = going, 0 = not going)
     * @param attendees     The number of attendees or empty string
     */
    private void sendInviteResponse(Notification notification, String isAttending, String attendees) {
        // hasReplied is always "1", isAttending is "1" or "0" from the dialog, and attendees is
        // the raw field text.
        NotificationSocialEvent socialEvent = new NotificationSocialEvent();
        socialEvent.hasReplied = "1";
        socialEvent.isAttending = isAttending;
        socialEvent.attendees = attendees;
        // The notification's extraId is sent as the event id in the request path.
        mService.sendInviteResponse(Common.getMemberID(this), notification.extraId, socialEvent).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply shows a toast and skips both the calendar entry and the reload.
                if (response.isSuccessful()) {
                    // If going, add an event using the phone's built in calendar app
                    if (isAttending.equals("1")) {
                        // Add event to calendar
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setType("vnd.android.cursor.item/event")
                                .putExtra(CalendarContract.Events.TITLE, notification.payload.eventName)
                                .putExtra(CalendarContract.Events.EVENT_LOCATION, notification.payload.eventLocation)
                                .putExtra(CalendarContract.Events.DESCRIPTION, notification.payload.eventDescription);

                        // Parses a timestamp with a zone offset. Locale.US keeps the digits and
                        // separators parsing the same on any device locale.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
                        try {
                            long startEventTime = formatter.parse(notification.payload.eventDate).getTime();
                            // The duration is read as hours and converted to milliseconds at
                            // 3600000 per hour; for example, "1.5" gives 1.5 × 3600000 = 5400000,
                            // so the event ends 90 minutes after it starts.
                            long endEventTime = startEventTime + Float.valueOf(Float.parseFloat(notification.payload.eventDuration) * 3600000).longValue();
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startEventTime);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endEventTime);
                        } catch (ParseException | NumberFormatException | NullPointerException e) {
                            // If the date or duration fails to parse, or either is null, the begin
                            // and end extras are left out, but the insert intent still opens with
                            // the title, location and description.
                            e.printStackTrace();
                        }

                        // The calendar app opens before the list reloads. A "0" reply skips the
                        // calendar and only reloads.
                        startActivity(intent);
                    }
                    loadNotifications();
                } else {
                    Toast.makeText(NotificationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(NotificationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handle the result from survey completion, refresh list on success
     * @param requestCode   The request code
     * @param resultCode    The result code
     * @param data          Any data sent back to this activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle result from survey activity
        if (requestCode == SURVEY_REQUEST_CODE) {
            // Any result code other than RESULT_OK or RESULT_ERROR, such as a cancel, leaves the list
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // A completed survey reloads the list so the row can show the completed icon.
                loadNotifications();
            } else if (resultCode == SurveyDialogActivity.RESULT_ERROR) {  // Error result from survey activity
                Toast.makeText(this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
