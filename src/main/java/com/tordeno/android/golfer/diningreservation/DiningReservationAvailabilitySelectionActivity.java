/*
 * Shows the open dining times for one venue in a two-column grid and turns a tapped time into a
 * held reservation. onCreate reads the times, the search request, a banner image name and a
 * pending-reservation flag from the launching intent, and setupUI builds the toolbar, banner,
 * texts and grid from them. A tap chains two network calls: first it fetches booker details for
 * the member, then it holds the chosen slot. Only when the hold succeeds does it open the summary
 * screen with the request, slot, booker and hold attached. The progress dialog started on tap is
 * closed on every outcome, with a toast on any failure.
 */
package com.tordeno.android.golfer.diningreservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.adapters.DiningReservationAvailabilityAdapter;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationHoldRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.SpacingItemDecoration;
import com.tordeno.android.widget.ToolbarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiningReservationAvailabilitySelectionActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, DiningReservationAvailabilityAdapter.DiningReservationAvailabilityAdapterClickListener {

    /**
     * The launching screen must supply the times list, the search request and the banner image
     * name under these keys. The pending-reservation flag is read under the literal key
     * "dr_pending_reservation_key" instead.
     */
    public static final String AVAILABLE_TIMES_KEY = "dr_available_time_key";
    public static final String REQUEST_KEY = "dr_available_request_key";
    public static final String BANNER_IMAGE_KEY = "dr_available_banner_image_key";

    /**
     * The same list is given to the adapter, so a tapped position indexes straight into it.
     */
    private ArrayList<DiningReservationVenueAvailability> mTimes;
    private DiningReservationSearchRequest mRequest;
    private String mBannerImageName;
    private boolean mPendingReservation;

    private DiningReservationService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dining_reservation_availability_selection);

        mTimes = getIntent().getParcelableArrayListExtra(AVAILABLE_TIMES_KEY);
        // The request must be present, because setupUI and every tap dereference it without a null
        // check.
        mRequest = getIntent().getParcelableExtra(REQUEST_KEY);
        mBannerImageName = getIntent().getStringExtra(BANNER_IMAGE_KEY);
        // Defaults to false when absent and is forwarded unchanged to the summary screen.
        mPendingReservation = getIntent().getBooleanExtra("dr_pending_reservation_key", false);

        mService = Common.getRetrofit(this).create(DiningReservationService.class);

        setupUI();
    }

    private void setupUI() {
        // toolbar
        ToolbarView toolbar = findViewById(R.id.dr_availability_appbar_toolbar_view);
        toolbar.setToolbarViewListener(this);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mRequest.getTargetDateTime());
        // The toolbar title shows the requested slot as the abbreviated weekday, the abbreviated
        // month, the day of the month, a bullet, and the time in 12-hour form with AM or PM.
        CharSequence date = DateFormat.format("EEE, MMM d \u2022 h:mm a", calendar);
        toolbar.setToolbarTitle(date.toString());

        // banner image
        ImageView imageView = findViewById(R.id.dr_availability_appbar_appbar_image);
        if (Common.isStringValid(mBannerImageName)) {
            // A name that matches a bundled drawable is shown from resources. A lookup result of 0
            // or less means there is no such drawable, and the string is then handed to Picasso to
            // load as an image URL. No banner is set when the name fails isStringValid.
            int imageRes = Common.getImageResource(this, mBannerImageName);
            if (imageRes > 0) {
                imageView.setImageResource(imageRes);
            } else {
                Picasso.get().load(mBannerImageName).into(imageView);
            }
        }

        // texts
        CustomTextView name = findViewById(R.id.dr_availability_appbar_name);
        name.setText(mRequest.venue.venueName);
        name.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 23);
        name.enableAutoSize();

        CustomTextView description = findViewById(R.id.dr_availability_appbar_description);
        description.setText(String.format(getString(R.string.dr_available_selection_description), mRequest.partySize));
        description.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 16);
        description.enableAutoSize();

        // recycler and spacing
        RecyclerView recyclerView = findViewById(R.id.dr_availability_recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(25, 50, 50, 25, 2));

        DiningReservationAvailabilityAdapter adapter = new DiningReservationAvailabilityAdapter(this, mTimes, this);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAvailableTimeClicked(int position) {
        // The dialog stays up across both calls and is closed once on each path: by endProgress
        // when the hold succeeds, or with a toast when either call fails or returns an
        // unsuccessful response.
        startProgress("Loading...");

        final DiningReservationVenueAvailability selectedTime = mTimes.get(position);
        Intent summaryIntent = new Intent(this, DiningReservationSummaryActivity.class);
        summaryIntent.putExtra("dr_summary_request_key", mRequest);
        summaryIntent.putExtra("dr_summary_venue_key", selectedTime);

        final Intent finalIntent = summaryIntent;
        final Context ctx = this;
        // The booker lookup is keyed by the venue's group ID, while the hold below uses the venue
        // ID.
        mService.getBooker(Common.getClientID(this),
                mRequest.integration,
                mRequest.venue.groupId,
                Common.getMemberID(this)).enqueue(new Callback<DiningReservationBookerResponse>() {
            @Override
            public void onResponse(Call<DiningReservationBookerResponse> call, Response<DiningReservationBookerResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response with no body is still accepted. The summary screen
                    // then gets no booker extra, and the hold goes ahead anyway.
                    if (response.body() != null) {
                        // Send booker information, if available
                        finalIntent.putExtra("dr_booker_response_key", response.body());
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectedTime.getDateTime());
                    DiningReservationHoldRequest holdRequest = new DiningReservationHoldRequest();
                    // The hold's primary ID comes from the tapped slot, not from the search
                    // request's venue.
                    holdRequest.primaryId = selectedTime.venueId;
                    holdRequest.secondaryId = selectedTime.secondaryId;
                    holdRequest.partySize = mRequest.partySize;
                    // The slot is sent as a separate zero-padded year-month-day date and a 24-hour
                    // time, so a slot at half past six in the evening is sent with time "18:30".
                    holdRequest.date = DateFormat.format("yyyy-MM-dd", calendar).toString();
                    holdRequest.time = DateFormat.format("HH:mm", calendar).toString();

                    mService.holdReservation(Common.getClientID(ctx), mRequest.integration, mRequest.venue.venueId, holdRequest).enqueue(new Callback<DiningReservationHoldResponse>() {
                        @Override
                        public void onResponse(Call<DiningReservationHoldResponse> call2, Response<DiningReservationHoldResponse> response2) {
                            // Unlike the booker call, a successful hold response with no body
                            // counts as a failure here, so the summary screen is only opened with
                            // a hold response attached.
                            if (response2.isSuccessful() && response2.body() != null) {
                                endProgress();
                                // Send hold information
                                finalIntent.putExtra("dr_hold_response_key", response2.body());
                                finalIntent.putExtra("dr_pending_reservation_key", mPendingReservation);
                                // This activity is not finished, so backing out of the summary
                                // screen returns to the time grid.
                                startActivity(finalIntent);
                            } else {
                                endProgressWithToast(ctx, "Sorry, something went wrong.");
                            }
                        }

                        @Override
                        public void onFailure(Call<DiningReservationHoldResponse> call, Throwable t) {
                            endProgressWithToast(ctx, "Sorry, something went wrong.");
                        }
                    });
                } else {
                    endProgressWithToast(ctx, "Sorry, something went wrong.");
                }
            }

            @Override
            public void onFailure(Call<DiningReservationBookerResponse> call, Throwable t) {
                endProgressWithToast(ctx, "Sorry, something went wrong.");
            }
        });
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option acts as the system back action.
        super.onBackPressed();
    }

    @Override
    public void rightOptionClicked() {

    }

}
