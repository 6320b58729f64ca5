/*
 * Shows one activity session in a dialog-sized window and lets the member either reserve a spot or
 * join the session's waitlist. onCreate reads the session and signup objects from JSON intent
 * extras and a request code that picks the waitlist path, then setupUI styles the views and
 * decides which status message appears and whether the confirm button is offered. Confirm asks for
 * a party size and, when the session names a registration form, routes through ClientFormActivity
 * first, so the sign-up call is made from onActivityResult instead. signUp sends the Retrofit
 * request, and a successful reply stores the serialized signup and list position as the result.
 * The attendee roster is fetched separately and only on request.
 */
package com.tordeno.android.golfer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The waitlist-or-reserve choice is fixed once in onCreate and read by setupUI, onConfirmClicked
 * and signUp. mSessionSignup serves both as the reservation request body and as the payload handed
 * back to the caller.
 */
public class ActivitySessionSignupActivity extends ProgressDialogActivity {

    // region constants
    public static final String ASSU_ACTIVITY_SESSION = "assu_activity_session";
    /**
     * Keys for the intent extras read in onCreate. The session and signup extras must hold JSON
     * strings that Gson can turn into ActivitySession and SessionSignup.
     */
    public static final String ASSU_SESSION_SIGNUP = "assu_session_signup";
    /**
     * The value under this key selects the waitlist path in onCreate. Any other value, or an
     * absent extra, selects the reservation path.
     */
    public static final String ASSU_REQUEST_CODE = "assu_request_code";
    /**
     * The position read under this key is returned unchanged under "position" in the result
     * intent.
     */
    public static final String ASSU_SESSION_ITEM_POSITION = "session_item_position";

    // endregion

    // region members
    private ActivitySession mActivitySession;
    /**
     * Read by setupUI for the status text, by onConfirmClicked for the party-size cap, and by
     * signUp to pick the endpoint.
     */
    private boolean mJoiningWaitlist;
    /**
     * reserve overwrites partySize, and formResponseId when one is given, before sending this
     * object. The same object is then serialized into the result.
     */
    private SessionSignup mSessionSignup;
    /**
     * Defaults to 0 when the caller sends no position.
     */
    private int mItemPosition;
    private Button mConfirmButton;
    private Button mCancelButton;
    private ActivitySessionSignupMode mMode;
    private RecyclerView mAttendeesRecyclerView;
    private NewsfeedRosterAdapter mAttendeesAdapter;
    private ProgressBar mViewAttendeesProgressBar;
    private CustomTextView mAttendeesHeaderTextView;
    private CustomTextView mDetailsHeaderTextView;
    private Button mViewAttendeesButton;
    private CustomTextView mAttendeesEmptyTextView;
    private TextView mStatusTextView;

    // endregion

    // region lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses the dialog theme.
        setTheme(R.style.AppTheme_ASSUDialog);
        setContentView(R.layout.activity_session_signup);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized to 80% of the screen width.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), params.height);
        // A touch outside the window does not close it, so the user leaves through the cancel
        // button, which calls finish.
        setFinishOnTouchOutside(false);

        Intent i = getIntent();
        // Each extra is deserialized into a new object. setupUI reads fields of both objects
        // directly, so callers must supply both extras.
        mActivitySession = new Gson().fromJson(i.getStringExtra(ASSU_ACTIVITY_SESSION), ActivitySession.class);
        mSessionSignup = new Gson().fromJson(i.getStringExtra(ASSU_SESSION_SIGNUP), SessionSignup.class);
        mItemPosition = i.getIntExtra(ASSU_SESSION_ITEM_POSITION, 0);
        // request code 3 means the user is joining the waitlist
        mJoiningWaitlist = i.getIntExtra(ASSU_REQUEST_CODE, 1) == 3;

        // setup the adapter for attendees
        mAttendeesAdapter = new NewsfeedRosterAdapter(this, new ArrayList<>());

        setupUI();
    }

    /**
     * Looks up and styles every view with the club's menu colors and fonts, then fills in session
     * details. The status message is chosen by the branches below, and updateStatus also sets
     * whether confirm is visible.
     */
    private void setupUI() {
        // get a reference to the relative layout for the section header
        RelativeLayout topContainer = findViewById(R.id.assu_top_container_layout);
        topContainer.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        // get a reference to the Attendees section header
        mAttendeesHeaderTextView = findViewById(R.id.assu_attendees_textview);
        mAttendeesHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14);

        // get the second section with header title Details
        mDetailsHeaderTextView = findViewById(R.id.assu_details_textview);
        mDetailsHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14);

        // get reference to progress bar and tint it with the menu section color
        mViewAttendeesProgressBar = findViewById(R.id.assu_view_attendees_progress_bar);
        mViewAttendeesProgressBar.getIndeterminateDrawable().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.MULTIPLY);

        // get a reference to the view attendees button
        mViewAttendeesButton = findViewById(R.id.assu_view_attendees_button);
        mViewAttendeesButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mViewAttendeesButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        // The button is made visible only for sessions with a public roster. Otherwise it keeps
        // the visibility given in the layout.
        if(mActivitySession.attendees_public)
            mViewAttendeesButton.setVisibility(View.VISIBLE);

        mAttendeesEmptyTextView = findViewById(R.id.assu_view_attendees_empty_text_view);
        mAttendeesEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 16);
        mAttendeesEmptyTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        // set the recyclerview for the attendees
        mAttendeesRecyclerView = findViewById(R.id.assu_view_attendees_recycler_view);
        mAttendeesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAttendeesRecyclerView.setAdapter(mAttendeesAdapter);

        mCancelButton = findViewById(R.id.assu_cancel_button);
        mCancelButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mConfirmButton = findViewById(R.id.assu_confirm_button);
        mConfirmButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        mStatusTextView = findViewById(R.id.assu_status_textview);
        mStatusTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        // Waitlist path: already on the waitlist, or the waitlist cannot be joined, locks confirm.
        // Only the remaining case shows confirm with the join message.
        if (mJoiningWaitlist) {
            if (mActivitySession.inMyWaitlist) {
                updateStatus("You are on the waitlist. You will receive a notification if a spot comes available.", true);
                mStatusTextView.setTextSize(16);
            }
            else if (!mActivitySession.getIsWaitlistAvailable()) {
                updateStatus("The waitlist is full", true);
            }
            else {
                updateStatus("This session is currently full. You can sign up to add yourself to the waitlist.", false);
                mStatusTextView.setTextSize(16);
            }
        }
        else {
            // Reservation path: already attending, full, or sign-up not yet open each lock
            // confirm. In the final case the status is hidden and confirm keeps its layout
            // visibility, because updateStatus is not called.
            if (mActivitySession.inMyActivities) {
                updateStatus("You are attending.", true);
            }
            else if (mActivitySession.getIsFull()) {
                updateStatus("This session is full.", true);
            }
            else if (mActivitySession.signupStartsAt > (System.currentTimeMillis() / 1000)) {
                // The gap between sign-up opening and session start is rounded up to whole hours.
                // Dividing by 3600.0 keeps the fraction so ceil can round it. For example, a 91800
                // s gap gives 25.5, which becomes 26 hours.
                int hours = (int) Math.ceil((mActivitySession.startsAt - mActivitySession.signupStartsAt) / 3600.0);
                // The hour count fills the format placeholder in the assu_signup_window string.
                updateStatus(String.format(getString(R.string.assu_signup_window), hours), true);
                mStatusTextView.setTextSize(16);
            }
            else {
                mStatusTextView.setVisibility(View.GONE);
            }
        }

        CircleImageView profileImg = findViewById(R.id.assu_profile_imageview);
        // Without an avatar URL the image view keeps whatever the layout gives it.
        if (mActivitySession.resourceAvatarUrl != null) {
            Common.loadMaskedImage(this, mActivitySession.resourceAvatarUrl, profileImg);
        }

        TextView assuNameTextView = findViewById(R.id.assu_name_textview);
        assuNameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        assuNameTextView.setText(mActivitySession.activityName);

        TextView assuTimeTextView = findViewById(R.id.assu_time_textview);
        assuTimeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        assuTimeTextView.setText(mActivitySession.getStartDateTimeFormatted());

        TextView assuSpotTextView = findViewById(R.id.assu_spot_textview);
        // A null or empty cell identifier hides the spot label instead of showing a blank line.
        if (mSessionSignup.cellIdentifier != null && mSessionSignup.cellIdentifier.length() > 0) {
            assuSpotTextView.setText(mSessionSignup.cellIdentifier);
        }
        else {
            assuSpotTextView.setVisibility(View.GONE);
        }

        TextView assuHostTextView = findViewById(R.id.assu_host_textview);
        assuHostTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        // The host line follows the same rule: it is hidden when the resource name is null or
        // empty.
        if (mActivitySession.resourceName != null && mActivitySession.resourceName.length() > 0)
            assuHostTextView.setText(mActivitySession.resourceName);
        else
            assuHostTextView.setVisibility(View.GONE);

        TextView assuDescriptionTextView = findViewById(R.id.assu_description_textview);
        assuDescriptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        assuDescriptionTextView.setText(mActivitySession.activityDescription);
    }

    // endregion

    // region helpers
    private void updateStatus(String msg, boolean lockConfirm) {
        // Always makes the status visible with msg. lockConfirm true hides confirm so the user
        // cannot submit again; false shows it.
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText(msg);

        if (lockConfirm) {
            mConfirmButton.setVisibility(View.GONE);
        }
        else {
            mConfirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with false on every failure path and with true on success. True hides confirm and
     * relabels cancel as done; false leaves confirm visible. Cancel is re-enabled in both cases.
     */
    private void signupSuccessful(boolean confirm) {
        mCancelButton.setEnabled(true);
        if (confirm) {
            mConfirmButton.setVisibility(View.GONE);
            mCancelButton.setText(getString(R.string.assu_done));
        }
        else {
            mConfirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends mSessionSignup as the body of the reservation call. The progress dialog is opened here
     * and closed in onResponse.
     */
    private void reserve(ActivityService activityService, int partySize, Integer formResponseId) {
        startProgress("Reserving your spot...");
        // A null formResponseId, which is what a direct sign-up passes, leaves the deserialized
        // value in place.
        if (formResponseId != null)
            mSessionSignup.formResponseId = formResponseId;
        mSessionSignup.partySize = partySize;
        // The member id comes from Common, while the activity and session ids come from the signup
        // object itself.
        activityService.signupSession(
                Common.getMemberID(this),
                mSessionSignup.activityId,
                mSessionSignup.activitySessionId,
                mSessionSignup
        ).enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();
                SignupResponse signResponse = response.body();
                // Retrofit returns a null body for non-2xx responses, so server errors end up
                // here.
                if (signResponse == null) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                String status = signResponse.status;
                // "full" closes the activity without calling setResult, so the caller receives
                // RESULT_CANCELED.
                if (status.equalsIgnoreCase("full")) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Maximum reservations reached. Contact the club for support.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                else if (!status.equalsIgnoreCase("success") && !status.equalsIgnoreCase("already_signed_up")) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // On success the activity stays open and cancel reads Done. The result set below
                // is delivered only when the user closes the dialog.
                signupSuccessful(true);

                mStatusTextView.setText("You are attending");
                mStatusTextView.setVisibility(View.VISIBLE);
                mConfirmButton.setVisibility(View.GONE);
                mCancelButton.setText(getString(R.string.assu_done));
                Toast.makeText(getBaseContext(), "Congratulations, your spot is booked.", Toast.LENGTH_LONG).show();

                // The returned signup already holds the party size and form response id written
                // above, so the caller can update the item at this position.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("signup", new Gson().toJson(mSessionSignup));
                resultIntent.putExtra("position", mItemPosition);
                setResult(Activity.RESULT_OK, resultIntent);
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                // Transport failures, such as no network or an unparseable reply, close the dialog
                // with a generic toast.
                signupSuccessful(false);
                Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * The waitlist call sends a string map instead of the signup object, so mSessionSignup is not
     * changed before it is serialized into the result.
     */
    private void joinWaitlist(ActivityService activityService, int partySize, Integer formResponseId) {
        startProgress("Joining waitlist...");
        HashMap<String, String> params = new HashMap<String, String>();
        // The form_response_id key is always put in the map, with no value text when no form was
        // filled.
        params.put("form_response_id", formResponseId != null ? formResponseId.toString() : "");
        params.put("party_size", Integer.toString(partySize));

        activityService.signupWaitlist(Common.getMemberID(this), mSessionSignup.activityId, mSessionSignup.activitySessionId, params).enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                endProgress();
                SignupResponse signResponse = response.body();
                if (signResponse == null) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                String status = signResponse.status;
                // "full" here means the waitlist is full. It closes the activity without setting a
                // result.
                if (status.equalsIgnoreCase("full")) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Sorry, the waitlist is full. Contact the club for support.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                else if (!status.equalsIgnoreCase("success") && !status.equalsIgnoreCase("already_signed_up")) {
                    signupSuccessful(false);
                    Toast.makeText(getBaseContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                signupSuccessful(true);
                // Passing true to updateStatus hides confirm again and swaps in the waitlist
                // confirmation text.
                updateStatus("You are on the waitlist. You will receive a notification if a spot comes available.", true);
                mStatusTextView.setTextSize(16);

                Toast.makeText(getBaseContext(), "Congratulations, you're on the waitlist.", Toast.LENGTH_LONG).show();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("signup", new Gson().toJson(mSessionSignup));
                resultIntent.putExtra("position", mItemPosition);
                setResult(Activity.RESULT_OK, resultIntent);
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                signupSuccessful(false);
                Toast.makeText(getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Builds a service from the shared Retrofit instance on each call, then dispatches on the
     * waitlist flag fixed in onCreate.
     */
    private void signUp(int partySize, Integer formResponseId) {
        ActivityService activityService = Common.getRetrofit(this).create(ActivityService.class);
        if (mJoiningWaitlist) {
            joinWaitlist(activityService, partySize, formResponseId);
        }
        else {
            reserve(activityService, partySize, formResponseId);
        }
    }

    /**
     * Request code 101 is the one onActivityResult matches. The party size travels to the form and
     * is read back under the same key when the form returns.
     */
    private void launchClientForm(int partySize) {
        Intent i = new Intent(this, ClientFormActivity.class);
        i.putExtra("form_code", mActivitySession.registrationClientFormCode);
        i.putExtra("subject", mActivitySession.registrationClientFormName);
        i.putExtra("unavailable_message", "This form is currently unavailable.");
        i.putExtra("preselected_party_size", partySize);
        startActivityForResult(i, 101);
    }
    // endregion

    // region events
    public enum ActivitySessionSignupMode {
        SIGN_UP,
        DETAILS
    }

    public void onCancelClicked(View view) {
        // After a successful sign-up this button reads Done, and finishing delivers the RESULT_OK
        // set in the callback.
        finish();
    }

    /**
     * Receives the chosen party size, which is always at least 1.
     */
    interface OnPartySizeCollected {
        void OnCollected(int partySize);
    }

    /**
     * A limit of 1 or less skips the dialog and reports 1. This includes 0 or negative caps, for
     * example when signupCount already equals maxSignups.
     */
    public void CollectPartySize(int limit, OnPartySizeCollected listener) {
        if (limit <= 1) {
            listener.OnCollected(1);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CustomTextView title = new CustomTextView(this);
        title.setText("Please select the total number of attendees, including yourself, that will be attending the event.");
        title.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(20, 20, 20, 0);
        title.setTextColor(Color.BLACK);
        builder.setCustomTitle(title);

        // Entry i is labelled with i + 1. A limit of 3 gives "1 Attendee", "2 Attendees", "3
        // Attendees".
        CharSequence[] values = new CharSequence[limit];
        for (int i = 0; i < limit; i++)
            values[i] = String.format("%d %s", i + 1, i + 1 == 1 ? "Attendee" : "Attendees");

        // Item 0 is preselected, and tapping any item, including item 0, dismisses the dialog and
        // reports index + 1. Closing the dialog without tapping never calls the listener, so no
        // sign-up starts.
        builder.setSingleChoiceItems(values, 0, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            listener.OnCollected(i + 1);
        });

        builder.create().show();
    }

    public void onConfirmClicked(View view) {
        // The waitlist path caps only by maxPartySize, while a reservation is also capped by
        // remaining spots. With maxSignups 10, signupCount 8 and maxPartySize 4, the cap is min(2,
        // 4) = 2.
        int maxPartySize = mJoiningWaitlist ? mActivitySession.maxPartySize : Math.min(mActivitySession.maxSignups - mActivitySession.signupCount, mActivitySession.maxPartySize);
        CollectPartySize(maxPartySize, partySize -> {
            // When a form code is present the sign-up is deferred until the form returns a
            // response id. Otherwise it is sent at once with no form response.
            if (Common.isStringValid(mActivitySession.registrationClientFormCode))
                launchClientForm(partySize);
            else
                signUp(partySize, null);
        });
    }

    public void onViewAttendeesClicked(View view) {
        // first, we hide the view attendees button and recyclerview then show the progress bar
        mViewAttendeesButton.setVisibility(View.GONE);
        mAttendeesRecyclerView.setVisibility(View.GONE);
        mAttendeesEmptyTextView.setVisibility(View.GONE);
        mViewAttendeesProgressBar.setVisibility(View.VISIBLE);

        // activity id and activity session id
        int activityId = 0;
        // Both ids stay 0 when neither object is present. The signup object's ids take priority
        // over the session's ids.
        int activitySessionId = 0;

        // check which class we have
        if (mSessionSignup != null) {
            activityId = mSessionSignup.activityId;
            activitySessionId = mSessionSignup.activitySessionId;
        } else if (mActivitySession != null) {
            activityId = mActivitySession.activityId;
            activitySessionId = mActivitySession.activitySessionId;
        }

        // now we are ready to retrieve the roster
        Retrofit retrofit = Common.getRetrofit(this);
        NewsfeedService newsfeedService = retrofit.create(NewsfeedService.class);

        // enqueue the call
        newsfeedService.getRoster(Common.getMemberID(this), activityId, activitySessionId).enqueue(new Callback<ArrayList<RosterData>>() {
            @Override
            public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                // hide the progressbar
                mViewAttendeesProgressBar.setVisibility(View.GONE);

                // we have a response, let's check if it wasn't successful
                if (!response.isSuccessful() || response.body() == null) {
                    // let the user know that their request couldn't be fulfilled
                    Toast.makeText(ActivitySessionSignupActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
                } else {
                    // now we'll check the list size, we can have 0 attendees in which case we want to show a message
                    if (response.body().size() > 0) {
                        // we have at least 1 attendee, so we need to refresh the adapter with the response
                        mAttendeesAdapter.refresh(response.body());

                        // show the recyclerview
                        mAttendeesRecyclerView.setVisibility(View.VISIBLE);

                        // show the header for the first and second sections
                        mAttendeesHeaderTextView.setVisibility(View.VISIBLE);
                        // Headers are shown only when there is at least one attendee. An empty
                        // list shows only the empty message.
                        mDetailsHeaderTextView.setVisibility(View.VISIBLE);
                    } else {
                        // the attendee list is empty, so we want to show a message to the user
                        mAttendeesEmptyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                // we have a failure
                mViewAttendeesProgressBar.setVisibility(View.GONE);
                // The button is restored here so a failed fetch can be retried by tapping it
                // again.
                mViewAttendeesButton.setVisibility(View.VISIBLE);
                Toast.makeText(ActivitySessionSignupActivity.this, "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the client form reports completion with result code FORM_SUBMITTED
        if (requestCode == 101 && resultCode == ClientFormActivity.FORM_SUBMITTED && data != null) {
            // The party size chosen before the form is read back from the form's result,
            // defaulting to 1.
            int party_size = data.getIntExtra("preselected_party_size", 1);
            // getIntExtra returns a primitive, so formResponseId is never null here (0 when
            // absent). reserve therefore always overwrites the signup's formResponseId on this
            // path.
            Integer formResponseId = data.getIntExtra("form_response_id", 0);
            // From here the flow is the same as a sign-up without a form.
            signUp(party_size, formResponseId);
        }
    }
    // endregion
}
