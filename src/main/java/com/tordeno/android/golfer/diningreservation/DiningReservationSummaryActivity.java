/*
 * Runs the confirm step of a dining booking. onCreate reads the search request, the chosen
 * availability, the booker response, the hold and the pending flag from the intent, then builds
 * the detail rows. If the hold failed, it stops with an alert; otherwise it loads the club's tags
 * in the background. Row taps arrive in onAddClicked, which opens either the member picker (its
 * result handled in onActivityResult) or a tag dialog that writes into mSpecialOccasions or
 * mDietaryRestrictions. onBookClicked then sends all collected values with the hold's ids to
 * reserve, and on success returnToStart closes the booking screens.
 */
package com.tordeno.android.golfer.diningreservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationBooker;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationReserveResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationReserveRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.golfer.diningreservation.views.DiningReservationSummaryDetailView;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last step of a dining reservation: shows the held time, lets the member add guests, special
 * occasions, dietary restrictions and a note, then books the hold. A member without a booker
 * profile at the venue group must give a phone number first.
 */
public class DiningReservationSummaryActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener,
        DiningReservationSummaryDetailView.DiningReservationDetailViewListener {

    /**
     * REQUEST_KEY and VENUE_KEY must be present, because setupUI dereferences both values. The
     * booker and hold extras may be missing and are treated as null, and PENDING_RESERVATION_KEY
     * defaults to false.
     */
    public static final String REQUEST_KEY = "dr_summary_request_key";
    public static final String VENUE_KEY = "dr_summary_venue_key";
    public static final String BOOKER_RESPONSE_KEY = "dr_booker_response_key";
    public static final String HOLD_RESPONSE_KEY = "dr_hold_response_key";
    public static final String PENDING_RESERVATION_KEY = "dr_pending_reservation_key";

    private DiningReservationSearchRequest mRequest;
    private DiningReservationVenueAvailability mAvailability;
    /**
     * Null when the booker response was missing or reported failure. That switches the screen to
     * asking for a phone number, and the request then carries a null bookerId.
     */
    private DiningReservationBooker mBooker;
    /**
     * onBookClicked reads its ids without a null check. When the hold is missing or failed,
     * onCreate instead shows an alert whose OK finishes the activity.
     */
    private DiningReservationHoldResponse mHold;
    /**
     * True when the booking began from the pending reservations list; returnToStart uses it to
     * choose the screen to go back to.
     */
    private boolean mPendingReservation;

    private DiningReservationService mService;
    /**
     * Null until loadTags gets a successful reply, and set back to null on failure; while it is
     * null, showTagsDialog shows a toast instead of a list.
     */
    private DiningReservationTags mTags;

    /**
     * Created only when there is no booker, so a non-null value means a phone number is required.
     */
    private DiningReservationSummaryDetailView mRequiredInfoView;
    private DiningReservationSummaryDetailView mCommentView;

    /**
     * These three lists are what onBookClicked sends. showTagsDialog edits the two tag lists in
     * place, while mGuests is replaced by each picker result.
     */
    private ArrayList<LightMember> mGuests = new ArrayList<>();
    private ArrayList<String> mSpecialOccasions = new ArrayList<>();
    private ArrayList<String> mDietaryRestrictions = new ArrayList<>();
    /**
     * Stays null for a party of one, which has no members row.
     */
    private DiningReservationSummaryDetailView mMembersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dining_reservation_summary);

        mRequest = getIntent().getParcelableExtra(REQUEST_KEY);
        mAvailability = getIntent().getParcelableExtra(VENUE_KEY);
        DiningReservationBookerResponse bookerResponse = getIntent().getParcelableExtra(BOOKER_RESPONSE_KEY);
        // A response that arrived but reports success false is handled the same as no booker.
        mBooker = bookerResponse != null && bookerResponse.success ? bookerResponse.booker : null;
        mHold = getIntent().getParcelableExtra(HOLD_RESPONSE_KEY);
        mPendingReservation = getIntent().getBooleanExtra(PENDING_RESERVATION_KEY, false);

        mService = Common.getRetrofit(this).create(DiningReservationService.class);

        // setupUI runs before the hold check, so the screen is built behind the alert; it already
        // allows for a null or failed hold.
        setupUI();

        // The venue may refuse the hold (the time was just taken): nothing can be booked then.
        if (mHold == null || !mHold.success) {
            String message = mHold != null && Common.isStringValid(mHold.errorMessage) ? mHold.errorMessage
                    : "Sorry, this time is no longer available.";
            // Accepting the alert finishes the activity. The return below skips loadTags, so mTags
            // stays null.
            Common.showAlertDialog(this, "Time Unavailable", message, "OK", this::finish, null);
            return;
        }
        loadTags();
    }

    private void setupUI() {
        ToolbarView toolbar = findViewById(R.id.dr_summary_toolbar_view);
        toolbar.setToolbarTitle("Confirm Reservation");
        toolbar.setToolbarViewListener(this);

        CustomTextView venueTextView = findViewById(R.id.dr_summary_venue_name);
        venueTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 23);
        venueTextView.setText(mRequest.venue.venueName);

        // A hold the venue refused (or one without a time limit) gives no hold line.
        CustomTextView holdTextView = findViewById(R.id.dr_summary_hold_text);
        holdTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 15);
        // parseSeconds turns a missing or unparsable value into 0, which hides the line. Example:
        // "300" gives 5 minutes, while "45" gives 45/60 = 0, which Math.max raises to 1 so the
        // line never says 0 minutes.
        int holdSeconds = parseSeconds(mHold != null ? mHold.holdTimeSeconds : null);
        if (mHold != null && mHold.success && holdSeconds > 0) {
            holdTextView.setText(String.format("This table is held for you for %d minutes.", Math.max(1, holdSeconds / 60)));
        } else {
            holdTextView.setVisibility(View.GONE);
        }

        LinearLayout container = findViewById(R.id.dr_summary_details_container);

        Calendar calendar = Calendar.getInstance();
        // The pattern prints the weekday, month name and day, a bullet, then the 12-hour time with
        // AM/PM.
        calendar.setTime(mAvailability.getDateTime());
        container.addView(new DiningReservationSummaryDetailView(this, "dr_summary_date",
                DateFormat.format("EEEE, MMMM d \u2022 h:mm a", calendar).toString()));
        container.addView(new DiningReservationSummaryDetailView(this, "dr_summary_party",
                String.format("Party of %d", mRequest.partySize)));

        if (mBooker != null) {
            container.addView(new DiningReservationSummaryDetailView(this, "dr_summary_booker", "Reserving as",
                    mBooker.getFullName(), this));
        } else {
            // Without a booker profile the venue needs a phone number to create one.
            mRequiredInfoView = new DiningReservationSummaryDetailView(this, "dr_summary_booker", "Phone number (required)",
                    DiningReservationSummaryDetailType.REQUIRED_INFO, this);
            container.addView(mRequiredInfoView);
        }

        // A party of 1 gets no members row, so mMembersView stays null and onActivityResult checks
        // it before use.
        if (mRequest.partySize > 1) {
            mMembersView = new DiningReservationSummaryDetailView(this, "dr_summary_members", "Members in your party",
                    DiningReservationSummaryDetailType.MEMBERS, this);
            container.addView(mMembersView);
        }

        container.addView(new DiningReservationSummaryDetailView(this, "dr_summary_occasion", "Special occasion",
                DiningReservationSummaryDetailType.SPECIAL_OCCASIONS, this));

        // The booker's profile restrictions are passed to the view, or null when there is no
        // booker. Only mDietaryRestrictions, filled by the dialog, is sent when booking.
        container.addView(new DiningReservationSummaryDetailView(this, "dr_summary_dietary", "Dietary restrictions",
                "For this reservation", null, "On your profile",
                mBooker != null ? mBooker.dietaryRestrictions : null,
                DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS, this));

        mCommentView = new DiningReservationSummaryDetailView(this, "dr_summary_notes", "Notes",
                DiningReservationSummaryDetailType.COMMENT, this);
        container.addView(mCommentView);

        Button bookButton = findViewById(R.id.dr_summary_book_button);
        bookButton.setBackgroundTintList(Common.getCustomBackgroundTintList());
        bookButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        bookButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
    }

    /**
     * Trims before parsing, so " 120 " gives 120; null, empty or non-numeric text gives 0 instead
     * of throwing. A negative number passes through and also hides the hold line, since it is not
     * above 0.
     */
    private static int parseSeconds(String seconds) {
        try {
            return seconds != null ? Integer.parseInt(seconds.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void loadTags() {
        // The tags arrive asynchronously, so a dialog opened before the reply finds mTags null and
        // shows the no-options toast. A non-2xx reply leaves mTags unchanged.
        mService.getTags(Common.getClientID(this)).enqueue(new Callback<DiningReservationTags>() {
            @Override
            public void onResponse(Call<DiningReservationTags> call, Response<DiningReservationTags> response) {
                if (response.isSuccessful()) {
                    // A 2xx reply with an empty body stores null, which has the same effect as a
                    // failure.
                    mTags = response.body();
                }
            }

            @Override
            public void onFailure(Call<DiningReservationTags> call, Throwable t) {
                mTags = null;
            }
        });
    }

    // DiningReservationDetailViewListener
    @Override
    public void onAddClicked(DiningReservationSummaryDetailView targetView) {
        switch (targetView.getType()) {
            case MEMBERS:
                // Everyone in the party but the member may be a guest.
                MemberListActivity.openWithSelectedMembers(this, mGuests, null, MemberListMode.DINING_RESERVATIONS,
                        mRequest.partySize - 1, mRequest.memberGroupId);
                break;
            case SPECIAL_OCCASIONS:
                // Both tag rows share showTagsDialog, and each passes its own chosen list for the
                // dialog to edit in place.
                showTagsDialog(targetView, "Special occasion", mTags != null ? mTags.specialOccasions : null, mSpecialOccasions);
                break;
            case DIETARY_RESTRICTIONS:
                showTagsDialog(targetView, "Dietary restrictions", mTags != null ? mTags.dietaryRestrictions : null, mDietaryRestrictions);
                break;
            default:
                break;
        }
    }

    /**
     * A multiple-choice list of the club's tags; OK replaces the chosen tags with the ticked ones.
     */
    private void showTagsDialog(DiningReservationSummaryDetailView targetView, String title, ArrayList<String> options, ArrayList<String> chosen) {
        // Null or empty options end here with a toast, as happens before loadTags has answered.
        if (options == null || options.size() == 0) {
            Toast.makeText(this, "There are no options to choose from at the moment.", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] items = options.toArray(new String[0]);
        boolean[] checked = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            // Ticks start from the current choice, matched by string equality. A chosen tag that
            // is no longer offered has no box, so it is dropped on OK.
            checked[i] = chosen.contains(items[i]);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (dialog, which) -> {
                    // chosen is the activity's own list, so refilling it changes what
                    // onBookClicked sends. Example: with options [A, B, C] and chosen [B], ticking
                    // A gives chosen [A, B], in option order.
                    chosen.clear();
                    for (int i = 0; i < items.length; i++) {
                        if (checked[i]) {
                            chosen.add(items[i]);
                        }
                    }
                    // The view gets a copy, so later changes to chosen do not reach the view's
                    // list.
                    targetView.updateTags(new ArrayList<>(chosen), null);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the picker counts; a cancel keeps the previous guests.
        if (requestCode == MemberListActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<LightMember> members = data.getParcelableArrayListExtra(MemberListActivity.SELECTED_MEMBERS);
            // A result without a list clears the guests instead of keeping the old ones.
            mGuests = members != null ? members : new ArrayList<>();

            ArrayList<String> names = new ArrayList<>();
            for (LightMember member : mGuests) {
                names.add(member.fullName());
            }
            // Guests can only come back when the members row exists, but the null check keeps a
            // stray result from crashing.
            if (mMembersView != null) {
                mMembersView.updateTags(names, null);
            }
        }
    }

    public void onBookClicked(View view) {
        String phone = null;
        // A phone number is required only when there is no booker; an entry of only spaces counts
        // as empty after trim.
        if (mRequiredInfoView != null) {
            phone = mRequiredInfoView.getInputText().trim();
            if (phone.isEmpty()) {
                Common.showAlertDialog(this, "Missing Information", "Please enter a phone number so the restaurant can reach you.", "OK", null, null);
                return;
            }
        }

        DiningReservationReserveRequest body = new DiningReservationReserveRequest();
        body.holdId = mHold.holdId;
        body.availabilityId = mHold.availabilityId;
        body.availabilitySecondaryId = mHold.availabilitySecondaryId;
        body.golferId = Common.getMemberID(this);
        // When there is a booker, its id is sent and phone stays null; otherwise bookerId is null
        // and the entered phone is sent.
        body.bookerId = mBooker != null ? mBooker.bookerId : null;
        body.memberGroupId = mRequest.memberGroupId;
        body.date = mAvailability.date;
        body.time = mAvailability.time;
        body.partySize = mRequest.partySize;
        body.phone = phone;
        // Notes are trimmed, and an empty note is sent as an empty string, not null.
        body.notes = mCommentView.getInputText().trim();
        // The tag lists are passed as they are, not copied, so the request body shares them with
        // the activity.
        body.specialOccasions = mSpecialOccasions;
        body.dietaryRestrictions = mDietaryRestrictions;
        // Only each guest's golferId is sent.
        body.guests = new ArrayList<>();
        for (LightMember member : mGuests) {
            body.guests.add(member.golferId);
        }

        startProgress("Booking...");
        mService.reserve(Common.getClientID(this), mRequest.integration, mRequest.venue.venueId, body).enqueue(new Callback<DiningReservationReserveResponse>() {
            @Override
            public void onResponse(Call<DiningReservationReserveResponse> call, Response<DiningReservationReserveResponse> response) {
                // endProgress comes first in both callbacks, so the progress dialog is closed on
                // every outcome.
                endProgress();
                DiningReservationReserveResponse reserveResponse = response.body();
                // Success needs a 2xx status, a parsed body and success true.
                if (response.isSuccessful() && reserveResponse != null && reserveResponse.success) {
                    String message = String.format("Your table at %s is booked.", mRequest.venue.venueName);
                    // The confirmation number is added only when the reference code is a valid
                    // string.
                    if (Common.isStringValid(reserveResponse.reservationReferenceCode)) {
                        message += String.format(" Your confirmation number is %s.", reserveResponse.reservationReferenceCode);
                    }
                    Common.showAlertDialog(DiningReservationSummaryActivity.this, "Reservation Confirmed", message, "OK",
                            () -> returnToStart(), null);
                } else if (reserveResponse != null) {
                    // parsedErrorMessage is preferred; if it is not a valid string,
                    // getErrorMessage is shown instead.
                    String error = reserveResponse.parsedErrorMessage();
                    Common.showAlertDialog(DiningReservationSummaryActivity.this, "Reservation Not Booked",
                            Common.isStringValid(error) ? error : reserveResponse.getErrorMessage(), "OK", null, null);
                } else {
                    // Retrofit gives a non-2xx reply a null body, so such a reply always ends in
                    // this toast, as does a 2xx reply with an empty body; the error dialog only
                    // covers 2xx replies that report success false.
                    Toast.makeText(DiningReservationSummaryActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DiningReservationReserveResponse> call, Throwable t) {
                endProgress();
                Toast.makeText(DiningReservationSummaryActivity.this, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the booking screens: back to the pending reservations list when the booking started
     * there, otherwise back to the search screen.
     */
    private void returnToStart() {
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is brought
        // forward, the screens above it are closed, and it receives this intent instead of being
        // recreated.
        Class<?> target = mPendingReservation ? PendingDiningReservationsActivity.class : DiningReservationRequestActivity.class;
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    // ToolbarViewListener
    @Override
    public void leftOptionClicked() {
        // Uses the Activity's own back handling, which returns to the previous screen without
        // sending anything.
        super.onBackPressed();
    }

    /**
     * The toolbar's right option has no action on this screen.
     */
    @Override
    public void rightOptionClicked() {

    }
}
