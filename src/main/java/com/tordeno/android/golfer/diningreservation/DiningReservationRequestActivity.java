/*
 * Collects a dining reservation search (venue, date, time and party size) and hands the matching
 * open times to DiningReservationAvailabilitySelectionActivity. onCreate reads the intent extras
 * into a DiningReservationSearchRequest, builds the views, then fetches venues. The venue list is
 * filtered by name and then auto-selected, offered in a dialog, or replaced by a dialog that
 * closes the screen. The three steppers and the date and time pickers all edit that one shared
 * request, and each change is redrawn through updateStepperViews. The Next button and the
 * toolbar's right option both query availability with the request, using the service created
 * during the venue fetch.
 */
package com.tordeno.android.golfer.diningreservation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationIntegration;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationVenueAvailabilityResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationVenueResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.HorizontalStepperView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own toolbar and for all three steppers, so each stepper callback
 * tells them apart by comparing view references.
 */
public class DiningReservationRequestActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, HorizontalStepperView.HorizontalStepperListener {

    /**
     * Intent extra holding the venue names to keep; an absent or empty list keeps every venue.
     */
    public static final String VENUE_NAME_FILTER = "venue_name_filter";
    public static final String DINING_RESERVATION_TITLE_KEY = "dr_title_key";
    public static final String DINING_RESERVATION_BANNER_IMAGE_KEY = "dr_banner_image_key";
    /**
     * Intent extra holding the name of a DiningReservationIntegration constant; a missing or
     * unknown name falls back to SEVEN_ROOMS in onCreate.
     */
    public static final String DINING_RESERVATION_INTEGRATION_KEY = "dr_integration_key";

    private HorizontalStepperView mDateStepperView;
    private HorizontalStepperView mNumericStepperView;
    private HorizontalStepperView mTimeStepperView;
    private Button mNextButton;
    private CustomTextView mHeaderTextView;

    private String mTitle;
    /**
     * Holds either the name of a bundled drawable or an image URL (see setupUI). It is also stored
     * in the request and passed on to the next screen.
     */
    private String mBannerImageName;
    private ArrayList<String> mVenueNameFilter;

    /**
     * Created in loadVenues and reused by advanceToNextPage, so availability can only be queried
     * after the venue fetch has been started.
     */
    private DiningReservationService mService;
    /**
     * The single mutable search state shared by the steppers, pickers, venue selection and the
     * availability query; it is sent whole to the next activity.
     */
    private DiningReservationSearchRequest mRequest;
    /**
     * Not read here; it is only forwarded unchanged to the availability screen.
     */
    private boolean mPendingReservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dining_reservation_request);

        mTitle = getIntent().getStringExtra(DINING_RESERVATION_TITLE_KEY);
        mBannerImageName = getIntent().getStringExtra(DINING_RESERVATION_BANNER_IMAGE_KEY);
        mVenueNameFilter = getIntent().getStringArrayListExtra(VENUE_NAME_FILTER);

        DiningReservationIntegration integration;
        try {
            // valueOf throws NullPointerException when the extra is missing and
            // IllegalArgumentException when it names no constant; both are caught so the screen
            // still opens with the default integration.
            integration = DiningReservationIntegration.valueOf(getIntent().getStringExtra(DINING_RESERVATION_INTEGRATION_KEY));
        } catch (IllegalArgumentException | NullPointerException e) {
            integration = DiningReservationIntegration.SEVEN_ROOMS;
        }
        mRequest = new DiningReservationSearchRequest(integration);
        mRequest.bannerImageUrl = mBannerImageName;
        // A missing member_group_id extra becomes 0.
        mRequest.memberGroupId = getIntent().getIntExtra("member_group_id", 0);
        mPendingReservation = getIntent().getBooleanExtra("dr_pending_reservation_key", false);

        // The views must exist before loadVenues runs, because a single returned venue is written
        // straight into mHeaderTextView.
        setupUI();

        loadVenues();
    }

    private void setupUI() {
        ToolbarView toolbar = findViewById(R.id.dr_request_toolbar_view);
        toolbar.setToolbarViewListener(this);
        if (Common.isStringValid(mTitle)) {
            toolbar.setToolbarTitle(mTitle);
        } else {
            toolbar.setToolbarTitle("Dining Reservation");
        }

        ImageView appBarImageView = findViewById(R.id.dr_request_appbar_image);
        if (Common.isStringValid(mBannerImageName)) {
            // A positive id means the name matched a bundled drawable; otherwise the same string
            // is treated as a remote image location and loaded with Picasso.
            int resource = Common.getImageResource(this, mBannerImageName);
            if (resource > 0) {
                appBarImageView.setImageResource(resource);
            } else {
                Picasso.get().load(mBannerImageName).into(appBarImageView);
            }
        }

        mDateStepperView = findViewById(R.id.dr_request_date_stepper_view);
        mDateStepperView.setHorizontalStepperListener(this);
        mNumericStepperView = findViewById(R.id.dr_request_numeric_stepper_view);
        mNumericStepperView.setHorizontalStepperListener(this);
        mTimeStepperView = findViewById(R.id.dr_request_time_stepper_view);
        mTimeStepperView.setHorizontalStepperListener(this);
        mNextButton = findViewById(R.id.dr_request_next_button);
        mNextButton.setBackgroundTintList(Common.getCustomBackgroundTintList());
        mNextButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        mNextButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        mHeaderTextView = findViewById(R.id.dr_request_name);
        mHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 25);

        // Shows the request's starting date, time and party size before the user touches anything.
        updateStepperViews();
    }

    private void loadVenues() {
        // The progress indicator is closed in both callbacks, whichever way the call ends.
        startProgress("Loading...");

        mService = Common.getRetrofit(this).create(DiningReservationService.class);
        mService.fetchVenues(Common.getClientID(this), mRequest.integration).enqueue(new Callback<DiningReservationVenueResponse>() {
            @Override
            public void onResponse(Call<DiningReservationVenueResponse> call, Response<DiningReservationVenueResponse> response) {
                endProgress();

                // Every unsuccessful path ends in showNoVenuesDialog, which closes the screen once
                // dismissed with OK: an error status, an empty body, an empty list or a failed
                // call.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DiningReservationVenueResponse venueResponse = response.body();
                        if (venueResponse.venues.size() > 0) {

                            ArrayList<DiningReservationVenue> filteredVenues = new ArrayList<>();

                            if (mVenueNameFilter != null && mVenueNameFilter.size() > 0) {
                                for (DiningReservationVenue venue : venueResponse.venues) {
                                    // Matching is exact and case-sensitive on the trimmed venue
                                    // name, because ArrayList.contains uses String.equals; the
                                    // filter entries themselves are not trimmed.
                                    if (mVenueNameFilter.contains(venue.venueName.trim())) {
                                        filteredVenues.add(venue);
                                    }
                                }
                            } else {
                                // no filtering necessary
                                filteredVenues.addAll(venueResponse.venues);
                            }

                            // For example, if the filter leaves zero venues the no-venues dialog
                            // appears, one venue is chosen without asking, and three open the
                            // picker.
                            if (filteredVenues.size() == 0) {
                                showNoVenuesDialog();
                            } else if (filteredVenues.size() == 1) {
                                // auto-select the 1 venue we have
                                venueSelected(filteredVenues.get(0));
                            } else {
                                showVenueSelectionDialog(filteredVenues);
                            }
                        } else {
                            showNoVenuesDialog();
                        }
                    } else {
                        showNoVenuesDialog();
                    }
                } else {
                    showNoVenuesDialog();
                }
            }

            @Override
            public void onFailure(Call<DiningReservationVenueResponse> call, Throwable t) {
                endProgress();
                showNoVenuesDialog();
            }
        });
    }

    private void showVenueSelectionDialog(ArrayList<DiningReservationVenue> venues) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose a venue");
        // Not cancelable, so back or an outside tap can't close the picker; the user must pick a
        // venue or Cancel, which finishes the activity.
        builder.setCancelable(false);

        // One slot more than the venue count so the last item can be Cancel. With three venues,
        // items 0 to 2 are venues and index 3 is Cancel, which is why which == venues.size() means
        // cancel.
        String[] venueArray = new String[venues.size() + 1];
        for (int i = 0; i < venues.size(); i++) {
            venueArray[i] = venues.get(i).venueName;
        }
        venueArray[venues.size()] = "Cancel";

        builder.setItems(venueArray, (dialog, which) -> {
            if (which == venues.size()) {
                // cancel button
                dialog.dismiss();
                finish();
            } else {
                venueSelected(venues.get(which));
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void venueSelected(DiningReservationVenue venue) {
        // Only sets the header and the request; no availability is fetched until Next.
        mHeaderTextView.setText(venue.venueName);
        mRequest.venue = venue;
    }

    private void updateStepperViews() {
        // Date and time are both formatted from the same target instant in the device's default
        // locale: the date in full style, the time in short style.
        mDateStepperView.updateValue(DateFormat.getDateInstance(DateFormat.FULL).format(mRequest.getTargetDateTime()));
        mNumericStepperView.updateValue(String.valueOf(mRequest.partySize));
        mTimeStepperView.updateValue(DateFormat.getTimeInstance(DateFormat.SHORT).format(mRequest.getTargetDateTime()));
    }

    private void advanceToNextPage() {
        // No venue is chosen only when none could be offered and that dialog was closed with back
        if (mRequest.venue == null) {
            showNoVenuesDialog();
            return;
        }
        startProgress("Loading...");
        // Sends the venue id, party size and the request's formatted date, start time and end
        // time; the service exists because loadVenues ran in onCreate.
        mService.getAvailableVenuesTimes(
                Common.getClientID(this),
                mRequest.integration,
                mRequest.venue.venueId,
                mRequest.partySize,
                mRequest.getRequestFormattedDate(),
                mRequest.getRequestTime(),
                mRequest.getRequestEndTime()
        ).enqueue(new Callback<DiningReservationVenueAvailabilityResponse>() {
            @Override
            public void onResponse(Call<DiningReservationVenueAvailabilityResponse> call, Response<DiningReservationVenueAvailabilityResponse> response) {
                endProgress();
                if (response.isSuccessful()) {
                    // show dialog if no availability
                    if (response.body() != null && response.body().times != null && response.body().times.size() > 0) {

                        Intent intent = new Intent(DiningReservationRequestActivity.this, DiningReservationAvailabilitySelectionActivity.class);
                        intent.putExtra("dr_pending_reservation_key", mPendingReservation);

                        ArrayList<DiningReservationVenueAvailability> availabilities = new ArrayList<DiningReservationVenueAvailability>();
                        for (DiningReservationVenueAvailability availability : response.body().times) {
                            // Entries whose time can't be read are skipped rather than compared.
                            if (availability.getDateTime() == null) continue;

                            // Keeps only times at or after the requested moment. With a 19:00
                            // target and returned times of 18:45, 19:00 and 19:30, the first is
                            // dropped and two are passed on.
                            if (availability.getDateTime().equals(mRequest.getTargetDateTime()) || availability.getDateTime().after(mRequest.getTargetDateTime())) {
                                availabilities.add(availability);
                            }
                        }

                        if (availabilities.size() > 0) {
                            // The filtered list, the request and the banner name travel as intent
                            // extras rather than through shared fields.
                            intent.putExtra("dr_available_time_key", availabilities);
                            intent.putExtra("dr_available_request_key", mRequest);
                            intent.putExtra("dr_available_banner_image_key", mBannerImageName);
                            startActivity(intent);
                        } else {
                            // no availabilities at or after the requested time
                            Common.showAlertDialog(DiningReservationRequestActivity.this, "No Availability", "Sorry, there are no available times for your selection.", "OK", null, null);
                        }
                    } else {
                        Common.showAlertDialog(DiningReservationRequestActivity.this, "No Availability", "Sorry, there are no available times for your selection.", "OK", null, null);
                    }
                } else {
                    // A non-success status gets a short toast, unlike an empty result, which gets
                    // an alert saying there is no availability.
                    Toast.makeText(DiningReservationRequestActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DiningReservationVenueAvailabilityResponse> call, Throwable t) {
                endProgress();
                Toast.makeText(DiningReservationRequestActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * OK finishes the activity, so this dialog ends the flow. It is also shown from
     * advanceToNextPage when no venue was set.
     */
    public void showNoVenuesDialog() {
        Common.showAlertDialog(this, "No Venues", "There are no venues that are currently accepting reservations at this time.", "OK",
                this::finish, null);
    }

    // HorizontalStepperListener
    @Override
    public void decrementStepperClicked(HorizontalStepperView stepperView) {
        if (stepperView == mDateStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());
            // A one-day step back is ignored if it lands before the current moment; the time of
            // day stays as it was.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            Date now = new Date();
            if (calendar.getTime().equals(now) || calendar.getTime().after(now)) {
                mRequest.setTargetDateTime(calendar.getTime());
            }

        } else if (stepperView == mNumericStepperView) {
            // Party size never goes below 1.
            if (mRequest.partySize > 1) {
                mRequest.partySize--;
            }

        } else if (stepperView == mTimeStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());
            // For example, at 18:50 with a 19:00 target, one step back gives 18:45, which is
            // before now, so the target stays at 19:00.
            calendar.add(Calendar.MINUTE, -15);

            Date now = new Date();
            if (calendar.getTime().equals(now) || calendar.getTime().after(now)) {
                mRequest.setTargetDateTime(calendar.getTime());
            }
        }
        updateStepperViews();
    }

    @Override
    public void incrementStepperClicked(HorizontalStepperView stepperView) {
        if (stepperView == mDateStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date now = new Date();
            if (calendar.getTime().equals(now) || calendar.getTime().after(now)) {
                mRequest.setTargetDateTime(calendar.getTime());
            }

        } else if (stepperView == mNumericStepperView) {
            // No upper limit is applied to party size.
            mRequest.partySize++;

        } else if (stepperView == mTimeStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());
            calendar.add(Calendar.MINUTE, 15);

            Date now = new Date();
            if (calendar.getTime().equals(now) || calendar.getTime().after(now)) {
                mRequest.setTargetDateTime(calendar.getTime());
            }
        }
        // Redraws all three values even when a step was refused, so the display always matches the
        // request.
        updateStepperViews();
    }

    @Override
    public void stepperValueClicked(HorizontalStepperView stepperView) {
        // Only the date and time values open pickers; tapping the party size value does nothing.
        if (stepperView == mDateStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    R.style.DatePickerSpinnerStyle, (view, year, monthOfYear, dayOfMonth) -> {
                Calendar chosenDate = Calendar.getInstance();
                // Calendar.getInstance starts at the current clock time and only year, month and
                // day are set. Choosing a date therefore also replaces the target's time of day
                // with the moment the date was picked.
                chosenDate.set(year, monthOfYear, dayOfMonth);
                mRequest.setTargetDateTime(chosenDate.getTime());
                updateStepperViews();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Past days can't be picked, since the minimum is the current moment.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();

        } else if (stepperView == mTimeStepperView) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRequest.getTargetDateTime());

            TimePickerDialog timePickerDialog = new TimePickerDialog(new ContextThemeWrapper(this, R.style.DatePickerTheme),
                    (view, hourOfDay, minute) -> {
                        // The calendar was set from the target, so its date and seconds are kept
                        // and only hour and minute change.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Unlike the steppers, this requires a time strictly after now. A time
                        // that isn't later is dropped without a message, and the value isn't
                        // redrawn.
                        if (calendar.getTime().after(new Date())) {
                            mRequest.setTargetDateTime(calendar.getTime());
                            updateStepperViews();
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    false);
            timePickerDialog.show();
        }
    }

    // ToolbarViewListener
    @Override
    public void rightOptionClicked() {
        advanceToNextPage();
    }

    @Override
    public void leftOptionClicked() {
        // The left toolbar option goes through the inherited back handling.
        super.onBackPressed();
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs; it runs the
     * same query as the toolbar's right option.
     */
    public void onNextClicked(View view) {
        advanceToNextPage();
    }
}
