/*
 * Drives the interest groups screen under Robolectric against the local club server. Each test
 * signs in, opens the screen, ticks one of its four rows and saves, then checks what the save
 * wrote. toggleAndSave waits for the rows and idles the main looper before clicking, so the view
 * holder exists. The tests then read the server's store through ClubServer.start() to see the
 * account or group data after the save.
 */
package com.tordeno.android.golfer.interestgroups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.Screens;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;
import clubserver.Json;

@RunWith(RobolectricTestRunner.class)
public class InterestGroupsActivityTest {

    private InterestGroupsActivity screen;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(InterestGroupsActivity.class, Screens.launch("Groups", "interestgroups")).setup().get();
    }

    /** Ticks the row and saves with the toolbar's right option. */
    private void toggleAndSave(int position) {
        RecyclerView list = screen.findViewById(R.id.interest_groups_recycler_view);
        // Waits until all four rows arrive. Idling the looper next lets the RecyclerView lay them
        // out, so findViewHolderForAdapterPosition returns a holder rather than null.
        Club.await(() -> list.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        screen.findViewById(R.id.toolbar_item_right_text).performClick();
    }

    @Test
    public void joiningTheTennisLadderChangesTheMembersFeatures() {
        toggleAndSave(2);
        // Row 2 is tied to an app feature, so saving raises the App Feature Changes alert, and it
        // must be answered before the screen finishes.
        Screens.answer(screen, "App Feature Changes", true);
        assertTrue(screen.isFinishing());
        // The member record for golfer 42 must now list tennis, enclosed by bars, in its
        // group_list.
        assertTrue(Json.str(Json.find(ClubServer.start().store().area("account").getAsJsonArray("members"), "golfer_id", "42"),
                "group_list").contains("|tennis|"));
    }

    @Test
    public void leavingAGroupTiedToNoFeatureClosesWithoutTheAlert() {
        // Row 1 is a group tied to no feature, so the screen closes by itself and the test only
        // waits for it to finish.
        toggleAndSave(1);
        Club.await(screen::isFinishing);
        // Group 2's members array must no longer hold the signed-in golfer's id, stored as a
        // string.
        assertFalse(Json.find(ClubServer.start().store().area("interestgroups").getAsJsonArray("groups"), "interestGroupId", 2)
                .getAsJsonArray("members").contains(new JsonPrimitive("42")));
    }
}
