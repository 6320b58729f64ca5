/*
 * Lists the member's booked and wait-listed sessions and lets the member open or cancel one.
 * onCreate reads its mode flags and tags from the extras, builds the API service and the list, and
 * then loads either every session or the set filtered by the newsfeed flag. Both loads share one
 * callback, which switches between the list and an empty-state text and can open a wait-list claim
 * screen once. Tapping a newsfeed item fetches its roster and then opens the newsfeed detail
 * screen, while other items open the session detail screen. Delete asks for confirmation, checks
 * the cancellation cutoff on the device, calls the matching cancel endpoint and reloads in the
 * same mode used at start.
 */
package com.tordeno.android.golfer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.adapter.MyActivityListAdapter;
import com.tordeno.android.golfer.newsfeed.NewsfeedDetailActivity;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SectionedListAdapter;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyActivitiesListActivity extends ProgressDialogActivity implements MyActivityListAdapter.ActivityListItemClickListener, ToolbarView.ToolbarViewListener {

    private MyActivityListAdapter myActivityListAdapter;
    private CustomTextView textView;
    private RecyclerView recyclerView;
    /**
     * Replaced by each non-empty successful response and then passed to the adapter's refresh.
     */
    private ArrayList<BookedSession> mBookedSessions;
    String TAG = "ActivityListActivity";
    /**
     * Sent to the server as a filter and, when true, sends every tapped item down the newsfeed
     * route.
     */
    private boolean isNewsfeed;
    ActivityService api;
    private SectionedListAdapter<BookedSession> adapter;
    private String tags;
    /**
     * Decides which load runs, both at start and after each cancellation.
     */
    boolean showAllEvents;

    final MyActivitiesListActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);
        Bundle bundle = getIntent().getExtras();
        this.isNewsfeed = bundle.getBoolean("is_newsfeed");
        showAllEvents = bundle.getBoolean("showAllEvents", false);
        this.tags = bundle.getString("tags", "");

        // Built once and shared by both loads and by the delete handler.
        api = Common.getRetrofit(this).create(ActivityService.class);

        // Must run before either load, because the shared callback uses the views and the adapter
        // that setupUI creates.
        setupUI(bundle.getString("title"));

        if (showAllEvents) {
            this.loadAllSessions();
        } else {
            this.loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        firebaseAnalytics.setCurrentScreen(this, "My Activities", null);
    }

    final void loadData() {
        this.startProgress("Loading...");

        // The flag is sent as the string "true" or "false". A tags value that fails the
        // isStringValid check is sent as null rather than as it is.
        this.api.listMySessions(Common.getMemberID(this), this.isNewsfeed ? "true" : "false", Common.isStringValid(this.tags) ? this.tags : null).enqueue(this.getCallback());
    }

    final void loadAllSessions() {
        this.startProgress("Loading...");

        this.api.listAllMySessions(Common.getMemberID(this), Common.isStringValid(this.tags) ? this.tags : null).enqueue(this.getCallback());
    }

	private Callback<ArrayList<BookedSession>> getCallback() {
		return new Callback<ArrayList<BookedSession>>() {
			@Override
			public void onResponse(Call<ArrayList<BookedSession>> call, Response<ArrayList<BookedSession>> response) {
				endProgress();

				// An empty list is handled like an error response: the no-data text is shown and
				// the adapter keeps its previous items, but the list is hidden.
				if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
					mBookedSessions = response.body();

					// Runs on every successful load, reloads after a cancel included. The claim
					// screen opens once: "claimed_session_id" is taken from the intent when it does.
					showWaitlistClaim();

					myActivityListAdapter.refresh(mBookedSessions);

					recyclerView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
				} else {
					recyclerView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Call<ArrayList<BookedSession>> call, Throwable t) {
				Log.e(TAG, "loading my booked sessions", t);
				endProgress();
				Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
			}
		};
	}

    private void showWaitlistClaim() {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            return;
        }

        // An id of 0 or a missing extra means there is no session to claim.
        int sessionId = bundle.getInt("claimed_session_id", 0);

        if (sessionId == 0) {
            return;
        }

        // Only the first matching session opens. If nothing matches, the extra stays in the
        // intent, so a later load can still open the claim screen.
        for (BookedSession session : mBookedSessions) {
            if (session.activitySessionId == sessionId) {
                ActivityWaitlistClaimActivity.open(self, session);
                getIntent().removeExtra("claimed_session_id");

                break;
            }
        }
    }

    private void setupUI(String title) {
        ToolbarView toolbarView = findViewById(R.id.my_activities_toolbar);
        toolbarView.setToolbarTitle(title);
        toolbarView.setToolbarViewListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.rvMyActivities);

        setupAdapter();

        this.textView = (CustomTextView) findViewById(R.id.tvNoData);
        this.textView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 20);
        this.textView.setVisibility(View.GONE);
    }

    private void setupAdapter () {
        // The null check means the adapter and the layout manager are set up only once. The list
        // stays empty until the first load refreshes it.
        if (myActivityListAdapter == null) {
            mBookedSessions = new ArrayList<>();

            myActivityListAdapter = new MyActivityListAdapter(this, mBookedSessions, this, this.isNewsfeed, this.showAllEvents);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
            recyclerView.setAdapter(myActivityListAdapter);
        }
    }

    @Override
    public void onSessionClicked(BookedSession session) {
        // The newsfeed route is taken when the whole screen is in newsfeed mode or when just this
        // item is a newsfeed item.
        if (isNewsfeed || session.isNewsfeed) {
            this.startProgress("Loading...");

            final Intent intent = new Intent(this, NewsfeedDetailActivity.class);

            final NewsfeedData newsfeedData = NewsfeedData.getNewsfeedDataWithBookedSession(session);

            intent.putExtra("newsfeed_details", newsfeedData);

            // The detail screen opens whether or not the roster fetch works. After an HTTP error
            // Retrofit's body() is null, so the roster extra is null, and after a failed call the
            // extra is never added.
            Common.getRetrofit(this).create(NewsfeedService.class).getRoster(Common.getMemberID(this), newsfeedData.clientActivityId, newsfeedData.newsfeedId).enqueue(new Callback<ArrayList<RosterData>>() {
                @Override
                public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                    endProgress();

                    intent.putParcelableArrayListExtra("newsfeed_roster", response.body());

                    startActivity(intent);
                }

                @Override
                public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                    endProgress();

                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this, ActivitySessionDetailActivity.class);
            // Non-newsfeed sessions are passed as a Gson JSON string under the key
            // "asd_booked_session".
            intent.putExtra("asd_booked_session",  new Gson().toJson(session));
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteClicked(BookedSession session) {
        String title = session.waitlisted ? "Remove Waitlist?" : "Remove Reservation?";
        String message = "Are you sure you want to cancel " + session.activityName + " at " + session.getStartDateTimeFormatted() + "?";

        Common.showAlertDialog(this.self, title, message, "Yes", "No", () -> {
            // The cutoff is checked when "Yes" is tapped, not when the dialog opens, so a cutoff
            // that passes while the dialog is open still blocks the cancellation.
            if (!session.cancellationsBlocked()) {
                // Wait-listed sessions call the wait-list cancel endpoint, and all other sessions
                // call the signup cancel endpoint.
                Call<Void> cancelBooking = session.waitlisted ? api.cancelWaitlist(Common.getMemberID(self), session.activityId, session.activitySessionId) : api.cancelSessionSignup(Common.getMemberID(self), session.activityId, session.activitySessionId);

                cancelBooking.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getBaseContext(), "Your reservation has been canceled.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                        }

                        // The list reloads after success and after an HTTP error alike, using the
                        // same mode as onCreate, so the rows match the server's state.
                        if (showAllEvents) {
                            loadAllSessions();
                        } else {
                            loadData();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e(TAG, "cancelling a previously booked session", t);
                        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Once the cutoff has passed, no request is sent and only an error dialog is
                // shown.
                Common.showAlertDialog(this.self, "Cancelation Error", "You cannot cancel your booking as the cancelation window has passed.", "OK", null, null);
            }
        }, null, null);
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option works like the back button.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

    }
}
