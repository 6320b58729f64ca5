/*
 * Shows one session for the user to confirm and books it through a remote signup call. onCreate
 * reads the session and a prepared signup from JSON intent extras and fills the views. It hides
 * the confirm button when the user already holds a spot or the session is full. The confirm
 * handler checks the signup start time, disables both buttons and sends the signup. Only a success
 * or already-signed-up reply returns RESULT_OK to the caller, carrying the signup JSON and the
 * list position it was given; every other outcome shows a toast and closes the screen.
 */
package com.tordeno.android.golfer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySessionConfirmActivity extends Activity
{
    /**
     * List position passed in by the caller and echoed back in the result so it can find the row
     * that was booked; defaults to 0 when the extra is absent.
     */
    int sessionItemPosition;
    private String TAG = "ActivitySessionConfirmActivity";
    /**
     * Session parsed in onCreate and read again by the confirm handler for its signup start time.
     */
    private ActivitySession mSession;
    /**
     * Kept as fields so the asynchronous callback can re-enable the cancel button after a booking.
     */
    Button leftButton;
    Button rightButton;

    private final Activity self = this;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_activity_confirm );

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pins the window to the top of the screen, and clearing the dim flag leaves the screen
        // behind it undimmed.
        wlp.gravity = Gravity.TOP;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        Intent intent = getIntent();
        // Both the session and the signup arrive as Gson JSON strings under these extra keys, so
        // the caller must serialize them the same way.
        mSession = new Gson().fromJson(intent.getStringExtra("activity_session"), ActivitySession.class);
        final SessionSignup signup = new Gson().fromJson(intent.getStringExtra("signup"), SessionSignup.class);
        sessionItemPosition = intent.getIntExtra( "session_item_position", 0 );
        setTitle("Session Info");
        final TextView startDateTimeTextView = (TextView) findViewById(R.id.activity_confirm_start_date_and_time);
        final TextView spotTextView = (TextView) findViewById(R.id.tvActivitySpot);
        final TextView activityNameView = (TextView) findViewById(R.id.tvActivityName);
        final TextView descriptionView = (TextView) findViewById(R.id.tvActivityDescription);
        final TextView instructorView = (TextView) findViewById(R.id.tvActivityInstructor);
        final TextView madeReservationView = (TextView) findViewById(R.id.tvBookedLabel);
        final TextView fullView = (TextView) findViewById(R.id.tvFullLabel);
        final ImageView resourceImageView = (ImageView) findViewById( R.id.ivActivityResource );

        activityNameView.setText(mSession.activityName);
        descriptionView.setText(mSession.activityDescription);
        instructorView.setText(mSession.resourceName);
        startDateTimeTextView.setText(mSession.getStartDateTimeFormatted());
        // Shows the spot from the prepared signup; it is replaced below when the user already
        // holds a spot.
        spotTextView.setText(signup.cellIdentifier);
        Common.loadMaskedImage( this, mSession.resourceAvatarUrl, resourceImageView);

        leftButton = (Button)findViewById(R.id.cancel_button);
        rightButton = (Button)findViewById(R.id.confirm_button);

        // An existing reservation takes priority over the full check, so a booked user in a full
        // session sees the booked label, not the full label.
        if (mSession.inMyActivities) {
            spotTextView.setText(mSession.myCellIdentifier);
            madeReservationView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else if (mSession.getIsFull()) {
            fullView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }

        leftButton.setOnClickListener((view) -> {
            finish();
        });
        // The listener is attached even when the button is hidden, so it is simply unreachable in
        // those cases.
        rightButton.setOnClickListener(getConfirmHandler(signup));
    }


    private View.OnClickListener getConfirmHandler(final SessionSignup signup) {
        return view -> {
            // The start time is compared in whole seconds. For example, 5,999 ms divides to 5, so
            // a start of 6 still blocks the signup with a toast.
            if (mSession.signupStartsAt > System.currentTimeMillis()/1000L) {
                Toast toast = Toast.makeText( getBaseContext(), "Signups haven't started", Toast.LENGTH_SHORT );
                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
                return;
            }
            // Disabling both buttons prevents a second signup or a close while the request is in
            // flight.
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            ActivityService activityService = Common.getRetrofit(this).create(ActivityService.class);
            activityService.signupSession(Common.getMemberID(this), signup.activityId, signup.activitySessionId, signup)
                    .enqueue(new Callback<SignupResponse>() {
                        @Override
                        public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                            // A null body covers error responses whose body could not be parsed as
                            // a SignupResponse.
                            SignupResponse body = response.body();
                            // todo - formalize response
                            if (body == null) {
                                Toast toast = Toast.makeText( getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG );
                                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                                toast.show();
                                finish();
                                return;
                            }
                            // Status strings are matched without regard to case, so "FULL" and
                            // "full" behave alike.
                            if (body.status.equalsIgnoreCase("full")) {
                                Toast toast = Toast.makeText( getBaseContext(), "Maximum reservations reached. Contact the club for support.", Toast.LENGTH_LONG );
                                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                                toast.show();
                                finish();
                            } else if (body.status.equalsIgnoreCase("success") || body.status.equalsIgnoreCase("already_signed_up")) {
                                Toast toast = Toast.makeText( getBaseContext(), "Congratulations, your spot is booked.", Toast.LENGTH_LONG );
                                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                                // Returns the signup and the original position so the caller can
                                // update that list row.
                                Intent intent = new Intent();
                                intent.putExtra("signup", new Gson().toJson(signup));
                                intent.putExtra( "position", sessionItemPosition);
                                setResult(RESULT_OK, intent);
                                toast.show();
                                ((TextView)findViewById(R.id.tvBookedLabel)).setVisibility(View.VISIBLE);
                                // Only the cancel button comes back; confirm stays disabled, so
                                // the same session cannot be submitted twice from this screen.
                                leftButton.setEnabled(true);
                            } else {
                                // Any unrecognized status closes without setting a result, so the
                                // caller gets Android's default RESULT_CANCELED.
                                Toast toast = Toast.makeText( getBaseContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG );
                                toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                                toast.show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<SignupResponse> call, Throwable t) {
                            // Network or conversion failures close the screen just as a null body
                            // does, with no result set.
                            Toast toast = Toast.makeText( getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG );
                            toast.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast.show();
                            finish();
                        }
                    });
        };

    }

}
