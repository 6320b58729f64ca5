/*
 * Shows one waitlisted booking and lets the member claim the spot that came free. open passes the
 * BookedSession as Gson JSON, and onCreate parses it back, shows the name and time, and offers the
 * claim button only while the booking is still marked waitlisted. claim sends a SessionSignup
 * built from the booking through ActivityService.signupSession. The reply's status picks the
 * outcome: success or already_signed_up confirms and sets RESULT_OK, and full reports the spot as
 * taken. Any other status, a missing body or a network failure shows the error and re-enables the
 * button for another try.
 */
package com.tordeno.android.golfer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A spot came free in a session the member waits for: claiming it signs the member up for the
 * session with the waitlisted party size (the server takes the member off the waitlist).
 */
public class ActivityWaitlistClaimActivity extends ProgressDialogActivity {
    private static final String BOOKED_SESSION = "awc_booked_session";

    private BookedSession mSession;
    private TextView mMessageView;
    private Button mClaimButton;
    private Button mCloseButton;

    public static void open(Context context, BookedSession session) {
        Intent intent = new Intent(context, ActivityWaitlistClaimActivity.class);
        // The booking travels as JSON text; onCreate parses it back with the same BookedSession
        // class.
        intent.putExtra(BOOKED_SESSION, new Gson().toJson(session));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitlist_claim);
        // Touching outside the window does not close it, so a claim in progress is not left
        // without its screen.
        setFinishOnTouchOutside(false);

        mSession = new Gson().fromJson(getIntent().getStringExtra(BOOKED_SESSION), BookedSession.class);

        View header = findViewById(R.id.awc_header);
        header.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        ((TextView) findViewById(R.id.awc_name_textview)).setText(mSession.activityName);
        ((TextView) findViewById(R.id.awc_time_textview)).setText(mSession.getStartDateTimeFormatted());
        mMessageView = findViewById(R.id.awc_message_textview);
        mClaimButton = findViewById(R.id.awc_claim_button);
        mCloseButton = findViewById(R.id.awc_close_button);
        mClaimButton.setOnClickListener(v -> claim());
        mCloseButton.setOnClickListener(v -> finish());

        // A booking that is no longer waitlisted has nothing to claim, so the button is hidden and
        // only Close remains.
        if (mSession.waitlisted) {
            mMessageView.setText(getString(R.string.awc_spot_open_message));
        } else {
            mMessageView.setText(getString(R.string.awc_already_booked_message));
            mClaimButton.setVisibility(View.GONE);
        }
    }

    private void claim() {
        startProgress("Claiming your spot...");
        // Disabling the button keeps a second tap from sending a second signup while the first is
        // in flight; only the error paths turn it back on.
        mClaimButton.setEnabled(false);

        SessionSignup signup = new SessionSignup();
        signup.activityId = mSession.activityId;
        signup.activitySessionId = mSession.activitySessionId;
        // A party size of 0 or less is sent as 1; for example 0 becomes 1 and 3 stays 3.
        signup.partySize = Math.max(mSession.partySize, 1);
        signup.cellIdentifier = mSession.cellIdentifier;

        // The activity and session ids go both into the path and into the signup body, alongside
        // the stored member id.
        Common.getRetrofit(this).create(ActivityService.class)
            .signupSession(Common.getMemberID(this), signup.activityId, signup.activitySessionId, signup)
            .enqueue(new Callback<SignupResponse>() {
                @Override
                public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                    endProgress();
                    SignupResponse body = response.body();
                    // An unsuccessful HTTP reply has no body in Retrofit, so it becomes "" here,
                    // matches no known status and lands in the error branch.
                    String status = body == null || body.status == null ? "" : body.status;
                    // Both statuses count as success, so a claim that the server had already
                    // recorded still confirms the spot for the member.
                    if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("already_signed_up")) {
                        mMessageView.setText(getString(R.string.awc_claimed_message));
                        mClaimButton.setVisibility(View.GONE);
                        mCloseButton.setText(getString(R.string.assu_done));
                        // The screen stays open on the confirmation; Close, now labelled as done,
                        // finishes it.
                        setResult(RESULT_OK);
                    } else if (status.equalsIgnoreCase("full")) {
                        mMessageView.setText(getString(R.string.awc_taken_message));
                        mClaimButton.setVisibility(View.GONE);
                    } else {
                        mMessageView.setText(getString(R.string.awc_error_message));
                        mClaimButton.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<SignupResponse> call, Throwable t) {
                    endProgress();
                    mMessageView.setText(getString(R.string.awc_error_message));
                    mClaimButton.setEnabled(true);
                }
            });
    }
}
