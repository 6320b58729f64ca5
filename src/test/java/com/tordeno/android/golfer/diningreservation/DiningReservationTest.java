/*
 * Walks the dining reservation screens, from request to available times to summary, against the
 * test club server, then checks the reservations, holds and booker records the server stores. Each
 * screen is built from the intent the previous one started, which Screens.awaitStarted waits for,
 * so the test chains the screens by hand. Alerts are answered through Screens, and the summary's
 * detail rows are found by their type with row() and field(). A second path starts at the times
 * screen with a request and a slot built in the test itself.
 */
package com.tordeno.android.golfer.diningreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationIntegration;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.views.DiningReservationSummaryDetailView;
import com.tordeno.android.golfer.groups.GroupCreateActivityTest;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import clubserver.ClubServer;
import clubserver.Json;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiningReservationTest {

    /**
     * LocalDate.toString gives yyyy-MM-dd, the form the stored reservation dates are compared in.
     * The value is computed from the device clock when the test instance is created.
     */
    private final String tomorrow = LocalDate.now().plusDays(1).toString();

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a list from the server's "dining" store; ClubServer.start() is called here rather than
     * keeping the server from setUp, so this relies on it returning the running server.
     */
    private static JsonArray dining(String list) {
        return ClubServer.start().store().area("dining").getAsJsonArray(list);
    }

    @Test
    public void booksATableTomorrowAtSeven() {
        // The last launch argument is the venue filter, the same place the no-match test passes a
        // name that matches nothing.
        Intent start = Screens.launch("Dining", "diningreservations", "sevenrooms", "", "0", "The Grill Room");
        DiningReservationRequestActivity request = Robolectric.buildActivity(DiningReservationRequestActivity.class, start).setup().get();
        TextView venueName = request.findViewById(R.id.dr_request_name);
        // The venue loads asynchronously; waiting until its name shows makes sure the steppers act
        // on a chosen venue.
        Club.await(() -> "The Grill Room".contentEquals(venueName.getText()));

        // One step forward on the date stepper moves the date from today to tomorrow, which is the
        // date asserted on the booking.
        request.incrementStepperClicked(request.findViewById(R.id.dr_request_date_stepper_view));
        // Tapping the time value opens a TimePickerDialog; setting 19:00 and pressing its positive
        // button gives the time later stored as "19:00".
        request.stepperValueClicked(request.findViewById(R.id.dr_request_time_stepper_view));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Next searches for availability and starts the times screen, whose intent awaitStarted
        // then waits for.
        request.findViewById(R.id.dr_request_next_button).performClick();

        DiningReservationAvailabilitySelectionActivity times = Robolectric.buildActivity(
                DiningReservationAvailabilitySelectionActivity.class, Screens.awaitStarted(request)).setup().get();
        tapFirstTime(times);

        DiningReservationSummaryActivity summary = Robolectric.buildActivity(
                DiningReservationSummaryActivity.class, Screens.awaitStarted(times)).setup().get();
        field(summary, DiningReservationSummaryDetailType.COMMENT).setText("Quiet table, please");
        // The guest comes from the member list, opened for the one seat left in the party.
        row(summary, DiningReservationSummaryDetailType.MEMBERS).findViewById(R.id.dr_summary_detail_add_button).performClick();
        // The intent is kept so that the member list's result can be delivered back to the summary
        // by hand.
        Intent pick = shadowOf(summary).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra(MemberListActivity.LIMIT, 0));
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, pick).setup().get();
        // The list view becomes visible only after the directory has loaded.
        Club.await(() -> list.findViewById(R.id.addMemberListView).getVisibility() == View.VISIBLE);
        GroupCreateActivityTest.tick(list, 0); // Alex Birdie, a member of the directory who has no sign-in
        list.findViewById(R.id.btnInviteMember).performClick();
        // Activities built separately with Robolectric do not pass results to each other, so the
        // list's result code and intent are handed to the summary here.
        shadowOf(summary).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        summary.findViewById(R.id.dr_summary_book_button).performClick();
        // Confirming the alert finishes the summary screen.
        Screens.answer(summary, "Reservation Confirmed", true);

        // The booking is found by its note, the one value the test typed into it.
        JsonObject booked = Json.find(dining("reservations"), "notes", "Quiet table, please");
        assertNotNull(booked);
        // The stored booking carries the chosen venue, tomorrow's date, the 19:00 time, a party of
        // two and the one guest picked from the list.
        assertEquals("42", Json.str(booked, "golferId"));
        assertEquals("grill", Json.str(booked, "venueId"));
        assertEquals(tomorrow, Json.str(booked, "date"));
        assertEquals("19:00", Json.str(booked, "time"));
        assertEquals(2, booked.get("partySize").getAsInt());
        assertEquals("[44]", booked.get("guests").toString());
        // No hold is left in the store once the booking is made.
        assertEquals(0, dining("holds").size());
        assertTrue(summary.isFinishing());
    }

    /** A member without a guest profile at the venue group must give a phone number to book. */
    @Test
    public void asksForThePhoneANewGuestProfileNeeds() {
        Gson gson = new Gson();
        // The request and its one available slot are built by hand, so the times screen starts
        // without the request screen or a server search.
        DiningReservationSearchRequest search = new DiningReservationSearchRequest(DiningReservationIntegration.SEVEN_ROOMS);
        search.venue = gson.fromJson("{venueId:'terrace',venueName:'Harbour Terrace',groupId:'harbour'}", DiningReservationVenue.class);
        Calendar target = Calendar.getInstance();
        // The target time is tomorrow at 19:30, matching the slot's date and time.
        target.add(Calendar.DAY_OF_MONTH, 1);
        target.set(Calendar.HOUR_OF_DAY, 19);
        target.set(Calendar.MINUTE, 30);
        search.setTargetDateTime(target.getTime());
        ArrayList<DiningReservationVenueAvailability> slots = new ArrayList<>();
        slots.add(gson.fromJson("{venueId:'terrace',secondaryId:'dinner',venueName:'Harbour Terrace',date:'" + tomorrow + "',time:'19:30'}",
                DiningReservationVenueAvailability.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiningReservationAvailabilitySelectionActivity.class)
                .putParcelableArrayListExtra(DiningReservationAvailabilitySelectionActivity.AVAILABLE_TIMES_KEY, slots)
                .putExtra(DiningReservationAvailabilitySelectionActivity.REQUEST_KEY, search);
        DiningReservationAvailabilitySelectionActivity times = Robolectric.buildActivity(
                DiningReservationAvailabilitySelectionActivity.class, intent).setup().get();
        tapFirstTime(times);
        DiningReservationSummaryActivity summary = Robolectric.buildActivity(
                DiningReservationSummaryActivity.class, Screens.awaitStarted(times)).setup().get();

        // The first attempt is refused with Missing Information, and no reservation for the venue
        // is stored.
        summary.findViewById(R.id.dr_summary_book_button).performClick();
        Screens.answer(summary, "Missing Information", true);
        assertNull(Json.find(dining("reservations"), "venueId", "terrace"));

        // Once the required-info row is filled, the second attempt books, and the phone ends up on
        // the booker record the test finds by its id.
        field(summary, DiningReservationSummaryDetailType.REQUIRED_INFO).setText("555-0199");
        summary.findViewById(R.id.dr_summary_book_button).performClick();
        // awaitDialog only waits for the confirmation; the alert is left open.
        Screens.awaitDialog(summary, "Reservation Confirmed");
        assertEquals("19:30", Json.str(Json.find(dining("reservations"), "venueId", "terrace"), "time"));
        assertEquals("555-0199", Json.str(Json.find(dining("bookers"), "bookerId", "bk-42-harbour"), "phone"));
    }

    @Test
    public void closesWhenNoVenueMatchesTheFilter() {
        Intent start = Screens.launch("Dining", "diningreservations", "sevenrooms", "", "0", "Snack Bar");
        DiningReservationRequestActivity request = Robolectric.buildActivity(DiningReservationRequestActivity.class, start).setup().get();
        // closed with back, the alert leaves the screen without a venue; Find a Table brings it again
        Screens.awaitDialog(request, "No Venues").getDialog().cancel();
        // Idling the main looper lets the cancel take effect before Next is clicked.
        ShadowLooper.idleMainLooper();
        request.findViewById(R.id.dr_request_next_button).performClick();
        // With no venue chosen, Next raises the same alert again, and confirming it finishes the
        // screen.
        Screens.answer(request, "No Venues", true);
        assertTrue(request.isFinishing());
    }

    @Test
    public void closesWhenTheVenueListCannotBeHad() {
        ClubServer.start().store().area("dining").remove("venues"); // the server fails to answer
        Intent start = Screens.launch("Dining", "diningreservations", "sevenrooms", "", "0", "");
        DiningReservationRequestActivity request = Robolectric.buildActivity(DiningReservationRequestActivity.class, start).setup().get();
        // The failed load ends in the same No Venues alert as a filter that matches nothing.
        Screens.answer(request, "No Venues", true);
        assertTrue(request.isFinishing());
    }

    /**
     * The adapter fills the grid asynchronously; idling the main looper lays it out so that a view
     * holder exists at position 0. Without that, findViewHolderForAdapterPosition returns null.
     */
    private static void tapFirstTime(DiningReservationAvailabilitySelectionActivity times) {
        RecyclerView grid = times.findViewById(R.id.dr_availability_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Scans the summary rows in order and returns the first of the given type; if no row matches,
     * the test fails with an AssertionError naming the type. The cast expects every child of the
     * container to be a detail row.
     */
    private static DiningReservationSummaryDetailView row(DiningReservationSummaryActivity summary, DiningReservationSummaryDetailType type) {
        LinearLayout rows = summary.findViewById(R.id.dr_summary_details_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            DiningReservationSummaryDetailView row = (DiningReservationSummaryDetailView) rows.getChildAt(i);
            if (row.getType() == type) return row;
        }
        throw new AssertionError("no " + type + " row");
    }

    /** The text field of the summary row of this type. */
    private static EditText field(DiningReservationSummaryActivity summary, DiningReservationSummaryDetailType type) {
        // COMMENT rows keep their text in the comment field; every other type is read from the
        // required-info field.
        return row(summary, type).findViewById(type == DiningReservationSummaryDetailType.COMMENT
                ? R.id.dr_summary_detail_comment_edit_text : R.id.dr_summary_detail_required_edit_text);
    }
}
