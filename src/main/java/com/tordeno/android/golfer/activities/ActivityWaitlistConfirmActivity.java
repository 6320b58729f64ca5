/*
 * Shows one session's details in a window pinned to the top of the screen without dimming what is
 * behind it, and lets the member join that session's wait-list. onCreate reads the session and the
 * signup as JSON extras, along with the list position, fills the views, and hides the confirm
 * button when the member is already on the wait-list. The confirm handler sends the party size to
 * the wait-list endpoint. On success it returns the signup and the position as the activity result
 * and keeps the screen open. A full list, an unknown status or a failed call shows a toast and
 * closes the screen.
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

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityWaitlistConfirmActivity extends Activity {
	/**
	 * Callbacks and listeners use self, because inside an anonymous Callback `this` refers to the
	 * callback and not to the activity.
	 */
	private final Activity self = this;
	private String TAG = "ActivitySessionConfirmActivity";

	/**
	 * Sent back in the result so the caller can find the list row. It is 0 when the extra is
	 * missing.
	 */
	int sessionItemPosition;

	Button leftButton;
	Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_waitlist_signup);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.TOP;
		// Clearing the dim flag keeps the screen behind this top-anchored window at full
		// brightness.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		Intent intent = getIntent();
		ActivitySession session = new Gson().fromJson(intent.getStringExtra("activity_session"), ActivitySession.class);

		SessionSignup signup = new Gson().fromJson(intent.getStringExtra("signup"), SessionSignup.class);
		sessionItemPosition = intent.getIntExtra("session_item_position", 0);

		setTitle("Session Info");

		TextView tvSessionStartDate = findViewById(R.id.activity_confirm_start_date_and_time);
		TextView tvSessionSpot = findViewById(R.id.tvActivitySpot);
		TextView tvActivityName = findViewById(R.id.tvActivityName);
		TextView tvActivityDescription = findViewById(R.id.tvActivityDescription);
		TextView tvResourceName = findViewById(R.id.tvActivityInstructor);
		TextView tvBooked = findViewById(R.id.tvBookedLabel);
		TextView tvFull = findViewById(R.id.tvFullLabel);
		ImageView ivActivity = findViewById(R.id.ivActivityResource);

		tvActivityName.setText(session.activityName);
		tvActivityDescription.setText(session.activityDescription);
		tvResourceName.setText(session.resourceName);
		tvSessionStartDate.setText(session.getStartDateTimeFormatted());

		Common.loadMaskedImage(this, session.resourceAvatarUrl, ivActivity);

		leftButton = findViewById(R.id.cancel_button);
		rightButton = findViewById(R.id.confirm_button);

		// A session already in the member's wait-list shows the booked label and loses its confirm
		// button, so Cancel is the only action left.
		if (session.inMyWaitlist) {
			tvBooked.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}

		// Cancel closes the screen without calling setResult, so the caller gets Android's default
		// RESULT_CANCELED unless a successful signup has already set RESULT_OK.
		leftButton.setOnClickListener((view) -> {
			finish();
		});

		rightButton.setOnClickListener(this.getConfirmHandler(signup));
	}

	private View.OnClickListener getConfirmHandler(SessionSignup signup) {
		return (view) -> {
			// Both buttons are disabled before the request so it cannot be sent twice. Only the
			// success branch turns the left button back on, and every other branch closes the
			// screen.
			leftButton.setEnabled(false);
			rightButton.setEnabled(false);

			ActivityService api = Common.getRetrofit(self).create(ActivityService.class);

			HashMap<String, String> body = new HashMap<>();
			// No form is asked for on this screen, so form_response_id is sent empty, with the party size.
			body.put("form_response_id", "");
			// The party size sent is never below 1: a partySize of 0, which is what Gson leaves
			// when the key is absent, is sent as "1", and 3 is sent as "3".
			body.put("party_size", Integer.toString(Math.max(signup.partySize, 1)));

			api.signupWaitlist(Common.getMemberID(self), signup.activityId, signup.activitySessionId, body).enqueue(new Callback<SignupResponse>() {
				@Override
				public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
					SignupResponse body = response.body();

					// if there is no response body, show the generic failure message
					if (body == null) {
						Toast toast = Toast.makeText(self.getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast.show();

						finish();

						return;
					}

					String status = body.status;

					if (status.equalsIgnoreCase("full")) {
						Toast toast = Toast.makeText(self.getBaseContext(), "Sorry, the wait-list is full. Contact the club for support.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast.show();

						finish();
					} else if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("already_signed_up")) {
						Toast toast = Toast.makeText(self.getBaseContext(), "Congratulations, you're on the wait-list.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);

						Intent intent = new Intent();
						intent.putExtra("signup", new Gson().toJson(signup));
						intent.putExtra("position", sessionItemPosition);
						// The result is set before the screen closes. The screen stays open with
						// the booked label showing and only Cancel enabled, and closing it later
						// still returns this OK result with the signup JSON and the position.
						setResult(RESULT_OK, intent);

						toast.show();
						TextView tvBooked = findViewById(R.id.tvBookedLabel);

						tvBooked.setVisibility(View.VISIBLE);
						leftButton.setEnabled(true);
					} else {
						Toast toast = Toast.makeText(self.getBaseContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast.show();

						finish();
					}
				}

				@Override
				public void onFailure(Call<SignupResponse> call, Throwable t) {
					Toast toast = Toast.makeText(self.getBaseContext(), "Sorry, something went wrong.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();

					finish();
				}
			});
		};
	}
}
