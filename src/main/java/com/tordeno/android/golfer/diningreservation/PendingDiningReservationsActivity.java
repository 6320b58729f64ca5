/*
 * Shows the member's pending dining reservations in a pull-to-refresh list, fetching them from a
 * Retrofit service whenever the screen resumes and whenever the user pulls down. The integration
 * and banner image come in as intent extras and are passed on to the reservation service and to
 * the add-reservation launcher. A cancel request from a row is confirmed in a dialog and sent to
 * the service. On success, a second dialog either opens the add-reservation flow or reloads the
 * list. The mLoading flag is set by startLoadingIndicators and cleared by stopLoadingIndicators,
 * and it stops the toolbar's right option from navigating while a list load is in flight.
 */
package com.tordeno.android.golfer.diningreservation;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.PendingDiningReservationsAdapter;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;
import com.tordeno.android.golfer.diningreservation.reponses.PendingDiningReservationCancelResponse;
import com.tordeno.android.golfer.diningreservation.requests.PendingDiningReservationResponse;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingDiningReservationsActivity extends ProgressDialogActivity
        implements ToolbarView.ToolbarViewListener, PendingDiningReservationsAdapter.PendingDiningReservationsAdapterListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for the integration string, which is sent with both service calls and
     * handed to the add-reservation launcher.
     */
    public static final String DINING_RESERVATION_INTEGRATION_KEY = "dr_integration_key";
    /**
     * Intent extra key for an optional banner image; navigateToAddReservation passes it on only
     * when Common.isStringValid accepts it, and passes null otherwise.
     */
    public static final String DINING_RESERVATION_BANNER_IMAGE_KEY = "dr_banner_image_key";

    private DiningReservationService mService;

    private String mIntegration;
    private String mBannerImage;
    private ArrayList<PendingDiningReservation> mReservations;
    private PendingDiningReservationsAdapter mPendingDiningReservationsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomTextView mEmptyTextView;

    /**
     * True from startLoadingIndicators until the list request answers or fails; cancel requests
     * never change it, and only rightOptionClicked reads it.
     */
    private boolean mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_dining_reservations);

        mIntegration = getIntent().getStringExtra(DINING_RESERVATION_INTEGRATION_KEY);
        mBannerImage = getIntent().getStringExtra(DINING_RESERVATION_BANNER_IMAGE_KEY);
        // The adapter starts out bound to this empty list, and the first data arrives from
        // refreshReservations once onResume runs after onCreate.
        mReservations = new ArrayList<>();
        mPendingDiningReservationsAdapter = new PendingDiningReservationsAdapter(this, mReservations, this);

        mService = Common.getRetrofit(this).create(DiningReservationService.class);

        // This has to run during onCreate because startLoadingIndicators, which is reached from
        // onResume, reads mSwipeRefreshLayout.
        setupUI();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Fetching here rather than in onCreate means the list is loaded again every time the
        // screen returns to the foreground.
        refreshReservations();

    }

    private void setupUI() {

        ToolbarView mToolbar = findViewById(R.id.pending_reservations_toolbar);
        mToolbar.setToolbarTitle("Pending Reservations");
        mToolbar.setToolbarViewListener(this);

        mSwipeRefreshLayout = findViewById(R.id.pending_reservations_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ApplicationPS.sharedInstance.getMenuSectionColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.pending_reservations_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(30, 30, 30, 30));
        recyclerView.setAdapter(mPendingDiningReservationsAdapter);

        mEmptyTextView = findViewById(R.id.pending_reservations_empty_message);

    }

    final void refreshReservations() {

        startLoadingIndicators();

        // Nothing stops a second refresh while one is pending, so each response that arrives
        // replaces the list in turn.
        Call<PendingDiningReservationResponse> call = mService.getReservations(Common.getClientID(this), mIntegration, Common.getMemberID(this));
        call.enqueue(new Callback<PendingDiningReservationResponse>() {
            @Override
            public void onResponse(@NonNull Call<PendingDiningReservationResponse> call, @NonNull Response<PendingDiningReservationResponse> response) {

                // Both indicators are stopped on every outcome, before the body is examined.
                stopLoadingIndicators();

                if (response.isSuccessful() && response.body() != null) {

                    // A body with no reservations array counts as an empty list, so neither the
                    // size check nor the adapter receives null; the adapter is handed the new list
                    // reference instead of having the old one changed.
                    mReservations = response.body().reservations != null ? response.body().reservations : new ArrayList<>();

                    mPendingDiningReservationsAdapter.refresh(mReservations);

                    // The empty message changes only after a successful response, so after an
                    // error it keeps whatever visibility it had before.
                    if (mReservations.size() > 0) {
                        mEmptyTextView.setVisibility(View.GONE);
                    } else {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A non-2xx status or an empty body leaves the previously shown reservations
                    // in place.
                    Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<PendingDiningReservationResponse> call, @NonNull Throwable t) {
                stopLoadingIndicators();

                Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void startLoadingIndicators() {

        // The swipe layout shows its own spinner, so the dialog is only needed otherwise
        if (!mSwipeRefreshLayout.isRefreshing()) {
            startProgress("Loading reservations...");
        }

        mLoading = true;
    }

    private void stopLoadingIndicators() {
        // Both indicators are reset whichever one was actually shown, so the dialog is ended even
        // after a pull-to-refresh that never opened it.
        endProgress();
        mSwipeRefreshLayout.setRefreshing(false);

        mLoading = false;

    }

    /**
     * Besides the fixed title and the "diningreservations" identifier, the launcher gets the
     * integration, the banner or null, and the member_group_id extra as a string; when that extra
     * is absent it becomes "0".
     */
    final void navigateToAddReservation() {
        LauncherFactory.CreateLauncher(this, null, false, "Add a Reservation", "", "diningreservations",
                mIntegration, Common.isStringValid(mBannerImage) ? mBannerImage : null, String.valueOf(getIntent().getIntExtra("member_group_id", 0))).run();
    }

    @Override
    public void leftOptionClicked() {
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

        // Taps are ignored while the list is loading, so the add flow can only be opened once a
        // load has finished.
        if (!mLoading) {
            navigateToAddReservation();
        }
    }

    @Override
    public void onCancelClicked(PendingDiningReservation reservation) {

        // Only the confirmation action is supplied, and it sends the cancel request; the message
        // is built from the reservation's venue, its date string and its time text.
        Common.showAlertDialog(this, "Cancel Reservation", String.format("Are you sure you want to cancel your reservation at %s on %s at %s?", reservation.venue, reservation.getDateString(), reservation.time), "Yes", "No", () -> {

            // Cancelling uses only the progress dialog and leaves mLoading alone, so the right
            // toolbar option stays active while the request is pending.
            startProgress("Canceling reservation...");

            Call<PendingDiningReservationCancelResponse> call = mService.cancelReservation(Common.getClientID(PendingDiningReservationsActivity.this), mIntegration, reservation.reservationId);
            call.enqueue(new Callback<PendingDiningReservationCancelResponse>() {
                @Override
                public void onResponse(Call<PendingDiningReservationCancelResponse> call, @NonNull Response<PendingDiningReservationCancelResponse> response) {

                    endProgress();

                    if (response.isSuccessful() && response.body() != null) {

                        // An HTTP success whose body reports success as false is handled like any
                        // other failure.
                        if (response.body().success) {

                            // The list is not reloaded before this dialog, so the canceled row
                            // stays visible until No triggers refreshReservations, or until the
                            // screen resumes after Yes.
                            Common.showAlertDialog(PendingDiningReservationsActivity.this,
                                    "Reservation Canceled",
                                    "Your reservation was successfully canceled. Would you like to make a new reservation?",
                                    "Yes",
                                    "No",
                                    () -> navigateToAddReservation(),
                                    () -> refreshReservations(),
                                    null);

                        } else {

                            Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PendingDiningReservationCancelResponse> call, @NonNull Throwable t) {
                    endProgress();

                    Toast.makeText(PendingDiningReservationsActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();

                }
            });

        }, null, null);

    }

    @Override
    public void onNotesClicked(PendingDiningReservation reservation) {
        // The adapter shows the notes button only for reservations whose note passes
        // Common.isStringValid.
        Common.showAlertDialog(this, "Additional Notes", reservation.note, "OK", null, null);
    }

    @Override
    public void onRefresh() {
        // The swipe layout is already refreshing at this point, so startLoadingIndicators skips
        // the progress dialog.
        refreshReservations();
    }
}
