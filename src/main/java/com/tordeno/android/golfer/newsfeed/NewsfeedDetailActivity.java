/*
 * Shows one newsfeed item, either an event or an announcement, received through intent extras, and
 * lets the member reserve, cancel, join or leave a waitlist, call, email or open linked pages.
 * onCreate reads the item and attendee roster, creates the Retrofit ActivityService, then
 * initViews binds the views and setupUI fills them, finishing with setupReserveButton and
 * setupEventDetails. A reservation starts in reserve(), which asks for a party size through
 * CollectPartySize. If the item has a registration form, ClientFormActivity is launched and
 * onActivityResult resumes with the form response, using mIsReserving to choose between
 * reserveSpot and joinWaitlist. Network outcomes are reported in dialogs, and successful changes
 * end by handing mNewsfeed back to a calling activity under RESERVATION_SUCCESSFUL, after an
 * optional calendar insert for new reservations.
 */
package com.tordeno.android.golfer.newsfeed;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivityService;
import com.tordeno.android.golfer.activities.SessionSignup;
import com.tordeno.android.golfer.activities.SignupResponse;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.DynamicImageView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the reserve button's click listener in initViews; onClick dispatches on the item's
 * launch action.
 */
public class NewsfeedDetailActivity extends ProgressDialogActivity implements View.OnClickListener {
    /**
     * Request code for the calendar insert started after a successful reservation; when it
     * returns, onActivityResult finishes with a result for the caller.
     */
    public static final int CALENDAR_REQUEST = 102;
    /**
     * Used three ways: as the request code for ClientFormActivity, as the result code expected
     * back from it, and as the result code this activity sets for its own caller.
     */
    public static final int RESERVATION_SUCCESSFUL = 101;
    private Toolbar mToolbar;
    private NestedScrollView mScrollView;
    private TextView mToolbarTitleTextView;
    private DynamicImageView mNewsfeedImageView;
    private TextView mNameTextView, mDescriptionTextView;
    private LinearLayout mAttendeesView, mEventDetailsView;
    private Button mReserveButton;

    /**
     * Read once in onCreate and used by every setup and network method; result intents put this
     * same instance back under NEWSFEED_DETAILS.
     */
    private NewsfeedData mNewsfeed;
    /**
     * May be null when the extra is absent, so both initViews and setupUI test for null or empty
     * before using it.
     */
    private ArrayList<RosterData> mRoster;

    private ActivityService mActivityService;

    /**
     * Set in reserve() just before the client form is launched: true means a seat reservation,
     * false means a waitlist request. onActivityResult reads it once the form returns, so it must
     * hold its value across that round trip.
     */
    private boolean mIsReserving;

    private boolean mCompletedCollapse;

    /**
     * NEWSFEED_DETAILS is also the key under which the item is returned in result intents.
     */
    public static final String NEWSFEED_DETAILS = "newsfeed_details", NEWSFEED_ROSTER = "newsfeed_roster";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed_detail);
        // setupUI dereferences mNewsfeed without a null check, so callers must always supply this
        // extra.
        mNewsfeed = (NewsfeedData) getIntent().getSerializableExtra(NEWSFEED_DETAILS);
        mRoster = getIntent().getParcelableArrayListExtra(NEWSFEED_ROSTER);
        // The service is used later by reserveSpot, cancelReservation, joinWaitlist and
        // leaveWaitlist.
        mActivityService = Common.getRetrofit(this).create(ActivityService.class);
        // initViews must run first because setupUI writes into the view fields assigned there.
        initViews();
        setupUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupUI closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home)  {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mToolbar = (Toolbar)findViewById(R.id.newsfeed_detail_toolbar);
        mScrollView = (NestedScrollView) findViewById(R.id.newsfeed_detail_scrollview);
        mToolbarTitleTextView = (TextView)findViewById(R.id.newsfeed_detail_toolbar_title);
        mNewsfeedImageView = (DynamicImageView)findViewById(R.id.newsfeed_detail_imageview);
        mNameTextView = (TextView)findViewById(R.id.newsfeed_detail_name);
        mDescriptionTextView = (TextView)findViewById(R.id.newsfeed_detail_description);
        mAttendeesView = (LinearLayout)findViewById(R.id.newsfeed_detail_attendees_view);
        mEventDetailsView = (LinearLayout)findViewById(R.id.newsfeed_detail_event_details_view);
        mReserveButton = (Button)findViewById(R.id.newsfeed_detail_reserve_button);
        mReserveButton.setOnClickListener(this);
        RecyclerView attendeeListView = (RecyclerView)findViewById(R.id.newsfeed_detail_roster_recyclerview);
        // Attendees scroll horizontally in a single row.
        attendeeListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is attached only when there are attendees; with none, setupUI hides the
        // whole attendees section instead.
        if (mRoster != null && mRoster.size() > 0) {
            NewsfeedRosterAdapter rosterAdapter = new NewsfeedRosterAdapter(this, mRoster);
            attendeeListView.setAdapter(rosterAdapter);
        }

    }

    private void setupUI() {
        // toolbar and title
        mToolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbarTitleTextView.setText(mNewsfeed.name);

        // load image
        if (mNewsfeed.imageUrl != null) {
            // The height is cast to float before dividing, so a 600 by 800 image gives 0.75 rather
            // than the integer result 0.
            mNewsfeedImageView.setAspectRatio((float)mNewsfeed.imageHeightPixels/mNewsfeed.imageWidthPixels);
            Picasso.get().load(mNewsfeed.imageUrl).into(mNewsfeedImageView);
        }
        else
            mNewsfeedImageView.setVisibility(View.GONE);

        mNameTextView.setText(mNewsfeed.name);
        mNameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        //set announcement date time

        if (mNewsfeed.isAnnouncement && !mNewsfeed.hideDatetime) {
            // The stored MM/dd/yyyy date is rewritten with full weekday and month names, then
            // joined to the local time string with " @ ".
            String formattedDate = Common.convertDateFormat("MM/dd/yyyy", "EEEE, MMMM d, yyyy", mNewsfeed.announcementDateLocal);
            TextView datetimeTextView = (TextView) findViewById(R.id.newsfeed_detail_datetime);
            datetimeTextView.setText(formattedDate + " @ " + mNewsfeed.announcementTimeLocal);
            datetimeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            findViewById(R.id.newsfeed_datetime_view).setVisibility(View.VISIBLE);
        }

        else
            findViewById(R.id.newsfeed_datetime_view).setVisibility(View.GONE);

        mDescriptionTextView.setText(mNewsfeed.description);

        // hide attendees if empty
        if (mRoster == null || mRoster.size() <= 0)
            mAttendeesView.setVisibility(View.GONE);

        // Both calls depend on disableReservationActions, evaluated against the current clock at
        // setup time.
        setupReserveButton();
        setupEventDetails();

    }

    private void setupReserveButton() {
        // Chooses the button label from the launch action; LINKED_FEATURE falls through to
        // default, which hides the button, when no config string is present.
        switch (mNewsfeed.launchAction) {
            case PHONE_NUMBER:
            case EMAIL_ADDRESS:
                mReserveButton.setText(mNewsfeed.launchActionTitle);
                break;
            case REGISTRATION_FORM:
            case SIMPLE_RESERVATION:
                // titleForRegistration can return null, and the empty-text check further down then
                // hides the button.
                mReserveButton.setText(titleForRegistration());
                break;
            case LINKED_FEATURE:
                if (mNewsfeed.linkedFeatureConfig != null && mNewsfeed.linkedFeatureConfig.length() > 0) {
                    mReserveButton.setText(mNewsfeed.launchActionTitle);
                    break;
                }
                // no linked feature configured: hide the button
            default:
                mReserveButton.setVisibility(View.GONE);
                break;
        }

        // This runs for every launch action, so a phone, email or linked-feature button is also
        // hidden when the item isn't reservable or the reservation window is closed.
        if (!mNewsfeed.isReservable || disableReservationActions())
            mReserveButton.setVisibility(View.GONE);

        if (mReserveButton.getVisibility() != View.GONE) {
            // Catches a null label from titleForRegistration as well as an empty
            // launchActionTitle.
            if (mReserveButton.getText() == null || mReserveButton.getText().length() == 0)
                mReserveButton.setVisibility(View.GONE);

            else {
                // The cast relies on the button's layout background being a GradientDrawable; its
                // 3px stroke takes the menu section colour.
                GradientDrawable background = (GradientDrawable)mReserveButton.getBackground();
                background.setStroke(3, ApplicationPS.sharedInstance.getMenuSectionColor());
                mReserveButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
                // Padding is added only in this branch, so a hidden button leaves the scroll view
                // without extra bottom space.
                mScrollView.setPadding(0, 0, 0, 275);
            }

        }
    }

    private void setupEventDetails() {
        // Only events get the structured rows; an announcement just has its section header
        // renamed, then shares the link rows below.
        if (!mNewsfeed.isAnnouncement) {
            // True when the start and end dates differ ignoring case, or when exactly one of them
            // is null; both null counts as a single day. Multi-day events get separate Start and
            // End rows with abbreviated dates and times, while single-day events get a Date row
            // with full names and a Time range.
            if (new Boolean(mNewsfeed.startDateLocal == null ? mNewsfeed.endDateLocal != null : !mNewsfeed.startDateLocal.equalsIgnoreCase(mNewsfeed.endDateLocal))) {
                if (mNewsfeed.startDateLocal != null && mNewsfeed.startTimeLocal != null) {
                    String dateText = Common.convertDateFormat("MM/dd/yyyy", "E, MMM d, yyyy", mNewsfeed.startDateLocal);
                    addEventDetail("Start", dateText + " @ " + mNewsfeed.startTimeLocal, false, null);
                }
                if (mNewsfeed.endDateLocal != null && mNewsfeed.endTimeLocal != null) {
                    String dateText = Common.convertDateFormat("MM/dd/yyyy", "E, MMM d, yyyy", mNewsfeed.endDateLocal);
                    addEventDetail("End", dateText + " @ " + mNewsfeed.endTimeLocal, false, null);
                }
            } else {
                if (mNewsfeed.startDateLocal != null) {
                    String dateText = Common.convertDateFormat("MM/dd/yyyy", "EEEE, MMMM dd, yyyy", mNewsfeed.startDateLocal);
                    addEventDetail("Date", dateText, false, null);
                }

                // The Time row needs both ends, for example "9:00 AM - 11:00 AM"; if either time
                // is missing it is omitted.
                if (mNewsfeed.startTimeLocal != null && mNewsfeed.endTimeLocal != null) {
                    String time = mNewsfeed.startTimeLocal + " - " + mNewsfeed.endTimeLocal;
                    addEventDetail("Time", time, false, null);
                }
            }

            if (mNewsfeed.location != null && mNewsfeed.location.length() > 0)
                addEventDetail("Location", mNewsfeed.location, false, null);

            if (mNewsfeed.cost != null && mNewsfeed.cost.length() > 0)
                addEventDetail("Cost", mNewsfeed.cost, false, null);

            // For example, 15 signups of 20 shows "5 / 20", and 20 or more shows "Full"; a
            // maxSignups of 0 hides the row.
            if (!mNewsfeed.hideSpotsAvailable && mNewsfeed.maxSignups > 0)
                addEventDetail("Spots Available", mNewsfeed.signupCount < mNewsfeed.maxSignups ? (mNewsfeed.maxSignups - mNewsfeed.signupCount) + " / " + mNewsfeed.maxSignups: "Full", false, null);

            if (mNewsfeed.waitlistEnabled)
                addEventDetail("Waitlist Count", String.valueOf(mNewsfeed.waitlistCount), false, null);

            // A registration form row is offered only when the button isn't already the form and
            // the window is open; tapping it runs the same reserve() flow as the button.
            if (!disableReservationActions() && mNewsfeed.registrationClientFormCode != null && mNewsfeed.registrationClientFormCode.length() > 0 && mNewsfeed.launchAction != NewsfeedData.LaunchAction.REGISTRATION_FORM)
                addEventDetail(mNewsfeed.registrationClientFormName, titleForRegistration(), true, () -> reserve());

            // The phone row is shown only when the button isn't already the call action; the
            // number itself becomes a phone link through addEventPhoneDetail rather than through
            // call().
            if (mNewsfeed.phoneNumber != null && mNewsfeed.phoneNumber.length() > 0 && mNewsfeed.launchAction != NewsfeedData.LaunchAction.PHONE_NUMBER)
                addEventPhoneDetail("Call", mNewsfeed.phoneNumber);

            if (mNewsfeed.emailAddress != null && mNewsfeed.emailAddress.length() > 0 && mNewsfeed.launchAction != NewsfeedData.LaunchAction.EMAIL_ADDRESS)
                addEventDetail("Email", mNewsfeed.emailAddress, true, () -> email());
        }

        else {
            TextView textView = (TextView)findViewById(R.id.newsfeed_detail_event_details_textview);
            textView.setText("ADDITIONAL INFORMATION");
        }

        // Opens the client web page at the path /web/<client id>/<link code> with the "url"
        // launcher, titled with the link name.
        if (mNewsfeed.infoClientWebLinkName != null && mNewsfeed.infoClientWebLinkCode != null)
            addEventDetail(mNewsfeed.infoClientWebLinkName, "View", true, () -> {
                LauncherFactory.CreateLauncher(this, null, false, mNewsfeed.infoClientWebLinkName, "", "url", new String[]{String.format("/web/%1$s/%2$s", Common.getClientID(this), mNewsfeed.infoClientWebLinkCode)}).run();
            });

        if (mNewsfeed.infoUrl != null && mNewsfeed.infoUrl.toString().length() > 0) {
            // The title falls back to "Website" and the link text to "Launch" when either is
            // missing or empty.
            String title = (mNewsfeed.infoUrlTitle != null && mNewsfeed.infoUrlTitle.length() > 0) ? mNewsfeed.infoUrlTitle : "Website";
            String subtitle = (mNewsfeed.infoUrlButtonTitle != null && mNewsfeed.infoUrlButtonTitle.length() > 0) ? mNewsfeed.infoUrlButtonTitle : "Launch";

           String locationTitle = title;
            addEventDetail(title, subtitle, true, () -> {
                // External URLs use the "externalurl" launcher with no title; internal ones use
                // "url" and take the row title.
                LauncherFactory.CreateLauncher(this, null, false, mNewsfeed.infoUrlIsExternal ? null : locationTitle, null, mNewsfeed.infoUrlIsExternal ? "externalurl" : "url", new String[]{mNewsfeed.infoUrl.toString()}).run();
            });
        }

        // Adds a linked-feature row only for events whose button is not already that feature. If
        // linkedFeatureAction yields null, the row reads "Linked Feature" / "Open" and has no
        // click handler.
        if (!mNewsfeed.isAnnouncement && mNewsfeed.launchAction != NewsfeedData.LaunchAction.LINKED_FEATURE && mNewsfeed.linkedFeatureConfig != null && mNewsfeed.linkedFeatureConfig.length() > 0) {
            ExecutableAction executableAction = mNewsfeed.linkedFeatureAction();
            String title = executableAction != null ? executableAction.getTitle() : "Linked Feature";
            String subtitle = (executableAction != null && executableAction.getSubtitle() != null && executableAction.getSubtitle().length() > 0) ? executableAction.getSubtitle() : "Open";

            String actionTitle = title;
            addEventDetail(title,   subtitle, true, executableAction != null ? () -> launchLinkedFeature(executableAction, actionTitle) : null);
        }

        // With no rows added, for example an announcement without links, the whole details section
        // is hidden.
        if (mEventDetailsView.getChildCount() == 0)
            findViewById(R.id.newsfeed_detail_details_view).setVisibility(View.GONE);
    }

    /**
     * Check order matters: an existing reservation wins, then waitlist membership, then remaining
     * capacity. A null return means no action, which hides the button. For example, with 10 of 10
     * seats taken and the waitlist enabled, a waitlist count of 3 out of 5 gives "join waitlist",
     * while 5 out of 5 gives null. A member in their activities returns null when cancellations
     * are blocked.
     */
    private String titleForRegistration() {
        if (mNewsfeed.inMyActivities)
            return mNewsfeed.cancellationsBlocked() ? null : getString(R.string.newsfeed_detail_cancel_reservation);

        if (mNewsfeed.inMyWaitlist)
            return getString(R.string.newsfeed_detail_leave_waitlist);

        if (mNewsfeed.signupCount < mNewsfeed.maxSignups)
            return Common.isStringValid(mNewsfeed.launchActionTitle) ? mNewsfeed.launchActionTitle : getString(R.string.newsfeed_detail_reserve_now);

        else {
            if (mNewsfeed.waitlistEnabled && mNewsfeed.waitlistCount < mNewsfeed.waitlistCapacity)
                return getString(R.string.newsfeed_detail_join_waitlist);

            return null;
        }
    }

    /**
     * Same row layout as addEventDetail, but the text becomes a phone-number link; callers only
     * pass non-empty numbers.
     */
    private void addEventPhoneDetail(String title, String description) {
        View detailView = LayoutInflater.from(this).inflate(R.layout.newsfeed_event_detail_view, mEventDetailsView, false);

        TextView titleTextView = (TextView)detailView.findViewById(R.id.newsfeed_event_detail_title);
        CustomTextView descriptionTextView = (CustomTextView)detailView.findViewById(R.id.newsfeed_event_detail_description);
        titleTextView.setText(title);
        descriptionTextView.setTextColor(Color.BLUE);
        descriptionTextView.addPhoneNumberLink(description);

        mEventDetailsView.addView(detailView);
    }

    /**
     * Lets each row take a lambda as its click handler.
     */
    private interface EventDetailLinkCallbacks {
        void onClick();
    }

    /**
     * Link rows are always added, even with empty text, and get a click listener only when linkCb
     * is non-null. Plain rows with an invalid description return before addView, so they never
     * appear.
     */
    private void addEventDetail(String title, String description, boolean isLink, EventDetailLinkCallbacks linkCb) {
        View detailView = LayoutInflater.from(this).inflate(R.layout.newsfeed_event_detail_view, mEventDetailsView, false);
        TextView titleTextView = (TextView)detailView.findViewById(R.id.newsfeed_event_detail_title);
        CustomTextView descriptionTextView = (CustomTextView)detailView.findViewById(R.id.newsfeed_event_detail_description);
        titleTextView.setText(title);

        if (isLink) {
            descriptionTextView.setTextColor(Color.BLUE);
            descriptionTextView.setText(description);

            if (linkCb != null)
                descriptionTextView.setOnClickListener((v) -> linkCb.onClick());
        }

        else {
            if (Common.isStringValid(description))
                descriptionTextView.setText(description);

            else
                return;
        }

        mEventDetailsView.addView(detailView);
    }

    /**
     * Posts a SessionSignup for this item, setting formResponseId only when a form was filled. On
     * "SUCCESS", the dialog's OK opens a calendar insert, and the result for the caller is set
     * later in onActivityResult's CALENDAR_REQUEST branch.
     */
    private void reserveSpot(Integer clientFormResponseId, int partySize) {
        startProgress("Reserving spot...");

        SessionSignup sessionSignup = new SessionSignup();
        sessionSignup.activitySessionId = mNewsfeed.newsfeedId;
        sessionSignup.activityId = mNewsfeed.clientActivityId;
        sessionSignup.partySize= partySize;

        if (clientFormResponseId != null)
            sessionSignup.formResponseId = clientFormResponseId;

        Call<SignupResponse> call = mActivityService.signupSession(Common.getMemberID(this), mNewsfeed.clientActivityId, mNewsfeed.newsfeedId, sessionSignup);
        call.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();
                // An HTTP error with no body fails the null check and shows the generic
                // reservation error.
                if (response.body() != null && response.body().status.equals("SUCCESS")) {
                    Common.showAlertDialog(NewsfeedDetailActivity.this, "Reservation Successful", "Your reservation has been processed", getString(R.string.ok), () -> {
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.Events.TITLE, mNewsfeed.name);
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, mNewsfeed.description);
                        // startsAt is in epoch seconds and the calendar wants milliseconds; for
                        // example, 90 duration minutes puts the end 5,400,000 ms after the start.
                        long startTime = mNewsfeed.startsAt * 1000L;
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                        long endTime = startTime + (mNewsfeed.durationMinutes * 60 * 1000L);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                        // Started for a result so that returning from the calendar reaches the
                        // finish path in onActivityResult.
                        startActivityForResult(intent, CALENDAR_REQUEST);
                    }, null);
                }

                else
                    Common.showAlertDialog(NewsfeedDetailActivity.this, "Reservation Error", "We're sorry, your reservation could not be processed.", getString(R.string.ok), null, null);
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                endProgress();
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Error", "We're sorry, an error occurred while trying to process your reservation.", getString(R.string.ok), null, null);
            }
        });
    }

    /**
     * The response has no body, so success is judged only by the HTTP status; an error status is
     * routed into onFailure.
     */
    private void cancelReservation() {
        startProgress("Cancelling reservation...");

        Call<Void> call = mActivityService.cancelSessionSignup(Common.getMemberID(this), mNewsfeed.clientActivityId, mNewsfeed.newsfeedId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                if (!response.isSuccessful()) {
                    // An error status is handled like a failed request.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Reservation Cancelled", "You are no longer registered for this event.", getString(R.string.ok), () -> {
                        // Sets the result and finishes only when this screen was started for a
                        // result; otherwise it stays open after the dialog.
                        if (getCallingActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra(NEWSFEED_DETAILS, mNewsfeed);
                            setResult(RESERVATION_SUCCESSFUL, intent);
                            finish();
                        }
                }, null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgress();
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Error", "We're sorry, an error occurred while trying to cancel reservation.", getString(R.string.ok), null, null);
            }
        });

    }

    /**
     * Sends form-style parameters instead of a body object: the form id is sent as an empty string
     * when absent, and the party size as text.
     */
    private void joinWaitlist(Integer clientFormResponseId, int partySize) {
        startProgress("Joining waitlist...");

        HashMap<String, String> params = new HashMap<>();
        params.put("form_response_id", clientFormResponseId != null ? clientFormResponseId.toString() : "");
        params.put("party_size", Integer.toString(partySize));

        Call<SignupResponse> call = mActivityService.signupWaitlist(Common.getMemberID(this), mNewsfeed.clientActivityId, mNewsfeed.newsfeedId, params);
        call.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();
                // Success follows the same pattern as reserveSpot, but there is no calendar step;
                // the dialog's OK returns straight to the caller.
                if (response.body() != null && response.body().status.equals("SUCCESS"))
                    Common.showAlertDialog(NewsfeedDetailActivity.this, "Joining Waitlist Successful", "You are now in the waitlist.", getString(R.string.ok), () -> {
                        if (getCallingActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra(NEWSFEED_DETAILS, mNewsfeed);
                            setResult(RESERVATION_SUCCESSFUL, intent);
                            finish();
                        }
                    }, null);

                else
                    Common.showAlertDialog(NewsfeedDetailActivity.this, "Joining Waitlist Failed", "We're sorry, your waitlist request could not be processed.", getString(R.string.ok), null, null);
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                endProgress();
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Error", "We're sorry, an error occurred while trying to join waitlist.", getString(R.string.ok), null, null);
            }
        });

    }

    /**
     * Follows cancelReservation's pattern against the waitlist endpoint.
     */
    private void leaveWaitlist() {
        startProgress("Leaving waitlist...");

        Call<Void> call = mActivityService.cancelWaitlist(Common.getMemberID(this), mNewsfeed.clientActivityId, mNewsfeed.newsfeedId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                endProgress();
                if (!response.isSuccessful()) {
                    // An error status is handled like a failed request.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Waitlist Cancelled", "You have been removed from the waitlist.", getString(R.string.ok), () -> {
                    if (getCallingActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra(NEWSFEED_DETAILS, mNewsfeed);
                        setResult(RESERVATION_SUCCESSFUL, intent);
                        finish();
                    }
                }, null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                endProgress();
                Common.showAlertDialog(NewsfeedDetailActivity.this, "Error", "We're sorry, an error occurred while tryuing to leave waitlist.", getString(R.string.ok), null, null);
            }
        });

    }

    /**
     * onActivityResult later reads "form_response_id" and "preselected_party_size" from the
     * returned intent, so the form screen must send them back with RESERVATION_SUCCESSFUL.
     */
    private void launchClientForm(int partySize) {
        Intent intent = new Intent(this, ClientFormActivity.class);
        intent.putExtra("form_code", mNewsfeed.registrationClientFormCode);
        intent.putExtra("subject", mNewsfeed.registrationClientFormName);
        intent.putExtra("unavailable_message", "This form is currently unavailable.");
        intent.putExtra("preselected_party_size", partySize);
        startActivityForResult(intent, RESERVATION_SUCCESSFUL);

    }

    private void showReservationFullDialog() {
        Common.showAlertDialog(this, "Reservations Full", "We're sorry, there are currently no more spots for this event.", getString(R.string.ok), null, null);
    }

    /**
     * Example: with a lead time of 60 minutes counted before the start, an event starting 30
     * minutes from now is disabled because startsAt - 3600 is already past. When the lead time
     * counts after the start, actions stay open until 60 minutes after the start, unless the event
     * has started and is full. In both modes, actions are disabled before signupStartsAt.
     */
    private boolean disableReservationActions() {
        // If the lead time is after the start, the event has started and it is maxed out, no more reservation actions are available.
        // Otherwise reservation actions are enabled only if signup has started and the lead time cutoff has not passed.
        long secondsSinceEpoch = System.currentTimeMillis() / 1000;
        if (mNewsfeed.requiredLeadTimeIsAfterStart && mNewsfeed.startsAt < secondsSinceEpoch && mNewsfeed.signupCount == mNewsfeed.maxSignups)
            return true;

        else {
            return !((mNewsfeed.requiredLeadTimeIsAfterStart ? mNewsfeed.startsAt + (mNewsfeed.requiredLeadTimeMinutes * 60) >= secondsSinceEpoch : mNewsfeed.startsAt - (mNewsfeed.requiredLeadTimeMinutes * 60) >= secondsSinceEpoch)
                    && mNewsfeed.signupStartsAt <= secondsSinceEpoch);
        }
    }

    /**
     * Receives the chosen number of attendees from CollectPartySize.
     */
    interface OnPartySizeCollected {
        void OnCollected(int partySize);
    }

    /**
     * With a maximum of 1 or less, the callback runs at once with 1 and no dialog appears.
     * Otherwise, for example with a maximum of 3, the choices are "1 Attendee", "2 Attendees" and
     * "3 Attendees". Cancelling the dialog never calls the callback, so nothing is reserved.
     */
    public void CollectPartySize(int maxPartySizeAllowed, OnPartySizeCollected cb) {
        if (maxPartySizeAllowed > 1) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            CustomTextView tv = new CustomTextView(this);
            tv.setText("Please select the total number of attendees, including yourself, that will be attending the event.");
            tv.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(20, 20, 20, 0);
            tv.setTextColor(Color.BLACK);

            alertDialogBuilder.setCustomTitle(tv);

            CharSequence[] choices = new CharSequence[maxPartySizeAllowed];
            for (int i = 0; i < maxPartySizeAllowed; i++) {
                choices[i] = String.format("%d %s", i + 1, i + 1 == 1 ? "Attendee" : "Attendees");
            }

            // Choice index i maps to party size i + 1. The dialog closes on the first tap.
            alertDialogBuilder.setSingleChoiceItems(choices, 0, (dialogInterface, i) -> { dialogInterface.dismiss(); cb.OnCollected(i + 1); });

            alertDialogBuilder.create().show();
        }

        else
            cb.OnCollected(1);
    }

    /**
     * Existing membership is checked first, waitlist before reservation, so a tap means leave or
     * cancel rather than sign up again.
     */
    private void reserve() {
        // if user is already on the waitlist or in the activity list, then it means they want to leave or cancel
        if (mNewsfeed.inMyWaitlist)
            leaveWaitlist();

        else if (mNewsfeed.inMyActivities)
            cancelReservation();

        else {
            if (mNewsfeed.signupCount < mNewsfeed.maxSignups) {
                // The party size is capped by the open seats and by maxPartySize; for example, 18
                // of 20 seats taken with a maximum party of 4 allows up to 2.
                CollectPartySize(Math.min(mNewsfeed.maxSignups - mNewsfeed.signupCount, mNewsfeed.maxPartySize), (partySize) -> {
                    if (mNewsfeed.registrationClientFormCode != null) {
                        // The flag is set before the form launches so that the form's result is
                        // sent as a seat reservation.
                        mIsReserving = true;
                        launchClientForm(partySize);
                    } else
                        reserveSpot(null, partySize);
                });
            } else if (mNewsfeed.waitlistEnabled) {
                if (mNewsfeed.waitlistCount < mNewsfeed.waitlistCapacity) {
                    // For the waitlist, the cap uses the total capacity rather than the open
                    // seats.
                    CollectPartySize(Math.min(mNewsfeed.maxSignups, mNewsfeed.maxPartySize), (partySize) ->
                    {
                        if (mNewsfeed.registrationClientFormCode != null) {
                            mIsReserving = false;
                            launchClientForm(partySize);

                        } else
                            joinWaitlist(null, partySize);
                    });
                } else
                    showReservationFullDialog();
            } else
                showReservationFullDialog();
        }
    }


    private void call() {
        // All non-digits are stripped before dialling, so "(12) 345-678" becomes "12345678".
        LauncherFactory.CreateLauncher(this, null, false, null, null, "call", new String[]{mNewsfeed.phoneNumber.replaceAll("[^0-9]", "")}).run();
    }

    private void email() {
        LauncherFactory.CreateLauncher(this, null, false, null,null, "email", new String[]{mNewsfeed.emailAddress}).run();
    }

    private void launchLinkedFeature(ExecutableAction linkedFeatureAction, String actionTitle) {
        // The launcher receives the action name and its argument list converted to a String array.
        LauncherFactory.CreateLauncher(this, null, false, actionTitle, null, linkedFeatureAction.getAction(), linkedFeatureAction.getArgs().toArray(new String[0])).run();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newsfeed_detail_reserve_button) {
            // Launch actions not listed do nothing here; setupReserveButton has already hidden the
            // button for them.
            switch (mNewsfeed.launchAction) {
                case SIMPLE_RESERVATION:
                case REGISTRATION_FORM:
                    reserve();
                    break;
                case PHONE_NUMBER:
                    call();
                    break;
                case EMAIL_ADDRESS:
                    email();
                    break;
                case LINKED_FEATURE:
                    // The button's current label becomes the launcher title.
                    launchLinkedFeature(mNewsfeed.linkedFeatureAction(), mReserveButton.getText().toString());
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matched by result code regardless of request code. Missing extras come back as 0, so an
        // absent form response becomes 0 rather than null.
        if (resultCode == RESERVATION_SUCCESSFUL) {// Reservation successful
            if (data != null) {
                Integer formResponseId = data.getIntExtra("form_response_id", 0);
                int partySize = data.getIntExtra("preselected_party_size", 0);
                if (mIsReserving)
                    reserveSpot(formResponseId, partySize);

                else
                    joinWaitlist(formResponseId, partySize);
            }
        }

        else if (requestCode == CALENDAR_REQUEST) {
            if (getCallingActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra(NEWSFEED_DETAILS, mNewsfeed);
                setResult(RESERVATION_SUCCESSFUL, intent);
                finish();
            }
        }
    }
}
