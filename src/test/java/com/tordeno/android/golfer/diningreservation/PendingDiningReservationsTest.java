/*
 * Opens the pending reservations list against the test club server and cancels the only
 * reservation through its two alerts. It then checks that the empty message shows and that the
 * server marks the reservation canceled. Last, it checks that the toolbar's add icon starts a new
 * request screen for the same integration.
 */
package com.tordeno.android.golfer.diningreservation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;
import clubserver.Json;

@RunWith(RobolectricTestRunner.class)
public class PendingDiningReservationsTest {

    @Test
    public void listsCancelsAndAddsReservations() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        Intent start = Screens.launch("My Reservations", "pendingdiningreservations", "sevenrooms");
        PendingDiningReservationsActivity pending = Robolectric.buildActivity(PendingDiningReservationsActivity.class, start).setup().get();
        RecyclerView list = pending.findViewById(R.id.pending_reservations_recycler_view);
        // The list loads asynchronously; exactly one reservation is expected.
        Club.await(() -> list.getAdapter().getItemCount() == 1);
        // Idling the main looper lays out the rows so that the view holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Grill Room", ((TextView) row.findViewById(R.id.pending_reservation_item_venue_label)).getText().toString());
        assertEquals("Party size: 4", ((TextView) row.findViewById(R.id.pending_reservation_item_party_size_label)).getText().toString());

        row.findViewById(R.id.pending_reservation_item_cancel_button).performClick();
        // The first alert asks for confirmation; the second reports the cancellation and is
        // dismissed with its negative button.
        Screens.answer(pending, "Cancel Reservation", true);
        Screens.answer(pending, "Reservation Canceled", false);
        // The empty message shows once no reservation is left in the list.
        Club.await(() -> pending.findViewById(R.id.pending_reservations_empty_message).getVisibility() == View.VISIBLE);
        // The cancelled reservation stays in the server's store with its status set to canceled
        // rather than being removed.
        assertEquals("canceled", Json.str(Json.find(ClubServer.start().store().area("dining").getAsJsonArray("reservations"),
                "reservationId", "R-1001"), "status"));

        pending.findViewById(R.id.toolbar_item_right_icon).performClick();
        Intent add = shadowOf(pending).getNextStartedActivity();
        assertEquals(DiningReservationRequestActivity.class.getName(), add.getComponent().getClassName());
        // The integration code given at launch is passed on to the request screen.
        assertEquals("sevenrooms", add.getStringExtra(DiningReservationRequestActivity.DINING_RESERVATION_INTEGRATION_KEY));
    }
}
