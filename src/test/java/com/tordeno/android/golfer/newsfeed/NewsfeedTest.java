/*
 * Tests the newsfeed and its detail screen against the club server's activities data. feed opens
 * the list with pages of two and keeps touching the last row until the adapter reports its end, so
 * all five items are loaded. open taps a row, takes the intent the feed started and builds the
 * detail activity from it. signup searches the server's signups by session and golfer and returns
 * null when none matches. Tests use it to wait for a reservation to appear or to confirm one is
 * gone.
 */
package com.tordeno.android.golfer.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivitiesTest;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedAdapter;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import clubserver.ClubServer;

/** The newsfeed: pages as the list scrolls, an item with its roster, reserving and cancelling from an event. */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {
    private ClubServer server;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first signup whose session id and golfer id both match. The tests ask for golfer
     * 42 on session 201, the first event.
     */
    private JsonObject signup(int session, int golfer) {
        for (JsonElement e : server.store().area("activities").getAsJsonArray("signups")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("client_activity_session_id").getAsInt() == session && o.get("golfer_id").getAsInt() == golfer) return o;
        }
        return null;
    }

    /** The newsfeed in pages of two, scrolled to its end. */
    private NewsfeedActivity feed() {
        // The last launch argument is the page size of two, so the five items arrive over three
        // pages.
        NewsfeedActivity feed = Robolectric.buildActivity(NewsfeedActivity.class,
                ActivitiesTest.launch("Newsfeed", "newsfeed", "", "2")).setup().get();
        RecyclerView list = feed.findViewById(R.id.newsfeed_recyclerview);
        NewsfeedAdapter adapter = (NewsfeedAdapter) list.getAdapter();
        // Each check touches the current last row, which is what moves the list on. The wait ends
        // once getEndReached is true.
        Club.await(() -> {
            ActivitiesTest.row(list, adapter.getItemCount() - 1);
            return adapter.getEndReached();
        });
        return feed;
    }

    /** Taps the feed's item and opens the detail screen it starts. */
    private NewsfeedDetailActivity open(NewsfeedActivity feed, int position) {
        ActivitiesTest.row(feed.findViewById(R.id.newsfeed_recyclerview), position).performClick();
        // The detail is started only after the tap is handled, so the test waits before taking the
        // intent. Taking it consumes it, so every open needs a fresh start.
        Club.await(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        NewsfeedDetailActivity detail = Robolectric.buildActivity(NewsfeedDetailActivity.class, intent).setup().get();
        // Setting the calling activity lets the result code set later be read back through
        // shadowOf(detail).getResultCode().
        shadowOf(detail).setCallingActivity(feed.getComponentName()); // the feed starts it for a result
        return detail;
    }

    @Test
    public void newsfeedLoadsPageByPageAndOpensAnEventWithItsRoster() {
        NewsfeedActivity feed = feed();
        NewsfeedAdapter adapter = (NewsfeedAdapter) feed.<RecyclerView>findViewById(R.id.newsfeed_recyclerview).getAdapter();
        // three events soonest first, then two announcements newest first
        assertEquals(5, adapter.getNewsfeeds().size());
        assertEquals("Wine Tasting Dinner", adapter.getNewsfeeds().get(0).name);
        assertTrue(adapter.getNewsfeeds().get(4).isAnnouncement);

        NewsfeedDetailActivity detail = open(feed, 0);
        // The feed passes the item and its roster as intent extras. Item 0 is activity 21, Lee
        // leads its roster, and with no reservation yet the button offers Reserve a Seat.
        NewsfeedData data = (NewsfeedData) detail.getIntent().getSerializableExtra("newsfeed_details");
        assertEquals(21, data.clientActivityId);
        ArrayList<RosterData> roster = detail.getIntent().getParcelableArrayListExtra("newsfeed_roster");
        assertEquals("Lee", roster.get(0).firstName);
        assertEquals("Reserve a Seat", ((Button) detail.findViewById(R.id.newsfeed_detail_reserve_button)).getText().toString());
    }

    @Test
    public void reserveFromAnEventThenCancel() {
        NewsfeedActivity feed = feed();
        NewsfeedDetailActivity detail = open(feed, 0);
        detail.findViewById(R.id.newsfeed_detail_reserve_button).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, sizes.getListView().getCount()); // up to the largest party, 4
        // Index 1 in the size list is a party of two, as the stored party_size confirms. Choosing
        // it closes the list and sends the reservation.
        shadowOf(sizes).clickOnItem(1);
        assertTrue(!sizes.isShowing());
        Club.await(() -> signup(201, 42) != null);
        assertEquals(2, signup(201, 42).get("party_size").getAsInt());
        assertEquals("Reservation Successful", ActivitiesTest.confirm(detail));

        // After the confirmation the detail starts a calendar insert. Returning RESULT_OK from it
        // sets the detail's result to RESERVATION_SUCCESSFUL.
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        shadowOf(detail).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals(NewsfeedDetailActivity.RESERVATION_SUCCESSFUL, shadowOf(detail).getResultCode());

        // the reopened event offers to cancel
        NewsfeedDetailActivity again = open(feed, 0);
        // Both screens are opened while the reservation still exists, so the second one keeps
        // showing a cancel button after the first one cancels.
        NewsfeedDetailActivity stale = open(feed, 0);
        Button cancel = again.findViewById(R.id.newsfeed_detail_reserve_button);
        assertEquals("Cancel Reservation", cancel.getText().toString());
        cancel.performClick();
        assertEquals("Reservation Cancelled", ActivitiesTest.confirm(again));
        assertNull(signup(201, 42));

        // a screen opened before the cancel cannot cancel again
        stale.findViewById(R.id.newsfeed_detail_reserve_button).performClick();
        assertEquals("Error", ActivitiesTest.confirm(stale));
    }

    @Test
    public void aFullEventOffersItsWaitlistToJoinAndLeave() {
        NewsfeedActivity feed = feed();
        // Item 2 is the full event, so its button offers the waitlist instead of a seat.
        NewsfeedDetailActivity detail = open(feed, 2);
        Button join = detail.findViewById(R.id.newsfeed_detail_reserve_button);
        assertEquals("Join Waitlist", join.getText().toString());
        join.performClick();
        // Choosing the first size joins the waitlist. The waitlist already holds one entry, so the
        // new one sits at index 1, for session 203.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Joining Waitlist Successful", ActivitiesTest.confirm(detail));
        JsonElement waiting = server.store().area("activities").getAsJsonArray("waitlist").get(1);
        assertEquals(203, waiting.getAsJsonObject().get("client_activity_session_id").getAsInt());

        // Reopening the event shows the joined state. Leaving brings the waitlist back down to its
        // single earlier entry.
        Button leave = open(feed, 2).findViewById(R.id.newsfeed_detail_reserve_button);
        assertEquals("Leave Waitlist", leave.getText().toString());
        leave.performClick();
        Club.await(() -> server.store().area("activities").getAsJsonArray("waitlist").size() == 1);
    }

    @Test
    public void anEventWithARegistrationFormOpensTheFormFirst() {
        // Item 1 has a registration form. Picking index 1, a party of two, opens
        // ClientFormActivity with form code event_rsvp and that size preselected, instead of
        // reserving at once.
        NewsfeedDetailActivity detail = open(feed(), 1);
        detail.findViewById(R.id.newsfeed_detail_reserve_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClientFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("event_rsvp", form.getStringExtra("form_code"));
        assertEquals(2, form.getIntExtra("preselected_party_size", 0));
    }
}
