/*
 * Tests the member picker started through its two static open methods. One passes LightMember
 * selections in the client-form and dining modes, where picks are handed back as a parcelable
 * list. The other passes golfer ids in WATC mode, where tapping a row sends a friend request. Each
 * test waits for the list view to become visible, counts adapter rows, and ticks rows by position
 * through GroupCreateActivityTest.tick. It then reads either the result intent or the server's
 * "friends" area. Row positions depend on the server's seeded directory and its sort order, so
 * changing that data shifts the expected rows.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import clubserver.Json;

/** Job 4: picking members (paged search over clients/{cid}/lmembers), in the modes that hand back or befriend. */
@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest {
    /**
     * Plain activity that starts the picker, so the started intent can be read from its shadow.
     */
    private Activity caller;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MemberListActivity start(ShadowActivity.IntentForResult started) {
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, started.intent).setup().get();
        // The list's becoming visible is taken as the sign that the first page has arrived, so the
        // row counts that follow are stable.
        Club.await(() -> list.findViewById(R.id.addMemberListView).getVisibility() == View.VISIBLE);
        return list;
    }

    private static int rows(MemberListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.addMemberListView)).getAdapter().getItemCount();
    }

    @Test
    public void clientFormPicksNoMoreThanTheLimitAndHandsThemBack() {
        // The arguments after the mode give a limit of 2 picks and member group 0. The next test
        // passes 0 and 7 instead, narrowing to member group 7.
        MemberListActivity.openWithSelectedMembers(caller, new ArrayList<>(), null, MemberListMode.ClIENT_FORM, 2, 0);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(MemberListActivity.REQUEST_CODE, started.requestCode);
        MemberListActivity list = start(started);
        assertEquals(7, rows(list)); // directory members; the member herself and those not in the directory left out

        // Three rows are ticked against a limit of two. The button text and the result show the
        // third tick is refused and the first two are kept.
        GroupCreateActivityTest.tick(list, 0, 1, 2);
        assertEquals("Add (2 of 2 Member)", ((Button) list.findViewById(R.id.btnInviteMember)).getText().toString());
        list.findViewById(R.id.btnInviteMember).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
        ArrayList<LightMember> picked = Shadows.shadowOf(list).getResultIntent().getParcelableArrayListExtra(MemberListActivity.SELECTED_MEMBERS);
        assertEquals(2, picked.size());
        assertEquals("Alex Birdie", picked.get(0).fullName());
        assertEquals("Sam Bogey", picked.get(1).fullName());
    }

    @Test
    public void searchAndMemberGroupNarrowTheList() {
        MemberListActivity.openWithSelectedMembers(caller, new ArrayList<>(), null, MemberListMode.DINING_RESERVATIONS, 0, 7);
        MemberListActivity list = start(Shadows.shadowOf(caller).getNextStartedActivityForResult());
        assertEquals(3, rows(list)); // member group 7 without the member herself, in the directory or not

        EditText search = list.findViewById(R.id.addMemberFilter);
        search.setText("fair");
        // The query is sent by firing the IME search action after setting the text. The lower-case
        // "fair" still matches one member, so matching ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Club.await(() -> rows(list) == 1);
        GroupCreateActivityTest.tick(list, 0);
        list.findViewById(R.id.btnInviteMember).performClick();
        ArrayList<LightMember> picked = Shadows.shadowOf(list).getResultIntent().getParcelableArrayListExtra(MemberListActivity.SELECTED_MEMBERS);
        assertEquals("Morgan Fairway", picked.get(0).fullName());
    }

    @Test
    public void watcModeSendsAFriendRequestToTheTappedMember() {
        ArrayList<Integer> friends = new ArrayList<>();
        friends.add(43);
        // WATC mode uses the id-based open method, and its intent is read with
        // getNextStartedActivity rather than the for-result variant. Golfer 43 is passed as an
        // existing friend.
        MemberListActivity.openWithSelectedGolferIds(caller, friends, null, MemberListMode.WATC, 0, 0, 0);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, intent).setup().get();
        // Waiting for seven rows as well as visibility makes sure the page is bound before
        // position 2 is tapped.
        Club.await(() -> list.findViewById(R.id.addMemberListView).getVisibility() == View.VISIBLE && rows(list) == 7);

        GroupCreateActivityTest.tick(list, 2); // Jo Chipman
        Club.await(list::isFinishing);
        // Every friendship is scanned because the server holds others too. The request counts only
        // if it runs from 42 to 46 and is still pending.
        boolean requested = false;
        for (JsonElement e : GroupTesting.area("friends").getAsJsonArray("friendships")) {
            JsonObject f = e.getAsJsonObject();
            requested |= f.get("requester").getAsInt() == 42 && f.get("addressee").getAsInt() == 46
                    && "pending".equals(f.get("status").getAsString());
        }
        assertTrue(requested);
    }

    @Test
    public void aFriendRequestTheServerRefusesKeepsTheListOpen() {
        JsonArray friendships = GroupTesting.area("friends").getAsJsonArray("friendships");
        friendships.add(Json.obj("friendshipId", 99, "requester", 46, "addressee", 42, "status", "pending")); // Jo asked first
        // With a pending request already running from golfer 46 to 42, the server refuses the new
        // one from 42 to 46. The screen then shows the generic error toast and stays open.
        MemberListActivity.openWithSelectedGolferIds(caller, new ArrayList<>(), null, MemberListMode.WATC, 0, 0, 0);
        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        Club.await(() -> list.findViewById(R.id.addMemberListView).getVisibility() == View.VISIBLE && rows(list) == 7);

        GroupCreateActivityTest.tick(list, 2); // Jo Chipman
        // The toast arrives only after the server call returns, so the test waits for any toast
        // before reading its text.
        Club.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, something went wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }
}
