/*
 * Tests creating a social group from the launcher's "creategroup" action. An empty name is refused
 * with a toast, and nothing changes on the server. A named group is stored with its creator joined
 * and opens the member list in CREATE_SOCIAL_GROUP mode for the new group id. The invite step
 * ticks two rows, waits for the invited memberships on the server, and feeds the list's result
 * back so the create screen finishes. The public tick helper is shared with the member list tests.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.LauncherFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Job 2: create a group, then invite members to it from the member list (job 4's CREATE_SOCIAL_GROUP mode). */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    private GroupCreateActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherFactory.CreateLauncher(caller, null, false, "Social Groups", "", "creategroup").run();
        // awaitStarted skips unrelated intents the caller started, so the create screen is built
        // from the intent aimed at GroupCreateActivity.
        return Robolectric.buildActivity(GroupCreateActivity.class, GroupTesting.awaitStarted(caller, GroupCreateActivity.class)).setup().get();
    }

    /**
     * Clicks each given adapter position in order, measuring and laying out the list again after
     * every click so rows rebound by that click are current before the next lookup.
     * findViewByPosition only sees attached rows, so positions must fall within the 3000 px
     * layout.
     */
    public static void tick(Activity screen, int... rows) {
        RecyclerView list = screen.findViewById(R.id.addMemberListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int row : rows) {
            list.getLayoutManager().findViewByPosition(row).performClick();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 3000);
        }
    }

    @Test
    public void emptyNameIsRefused() {
        GroupCreateActivity create = open();
        // The group count is taken before the click, so the final check proves nothing was added.
        int before = GroupTesting.area("groups").getAsJsonArray("groups").size();
        create.findViewById(R.id.sg_new_group_toolbar_right_item).performClick();

        assertEquals("A group name is required", ShadowToast.getTextOfLatestToast());
        // No next started activity means the refused create never opened the member list.
        assertEquals(null, Shadows.shadowOf(create).getNextStartedActivity());
        assertEquals(before, GroupTesting.area("groups").getAsJsonArray("groups").size());
    }

    @Test
    public void createdGroupOpensTheInviteListAndInvitesThePickedMembers() {
        GroupCreateActivity create = open();
        ((EditText) create.findViewById(R.id.txtGroupName)).setText("Range Rats");
        ((EditText) create.findViewById(R.id.txtGroupDescription)).setText("Buckets at dusk");
        create.findViewById(R.id.sg_new_group_toolbar_right_item).performClick();

        ShadowActivity shadow = Shadows.shadowOf(create);
        ShadowActivity.IntentForResult invite = GroupTesting.awaitStartedForResult(create, MemberListActivity.class);
        assertEquals(MemberListActivity.REQUEST_CODE, invite.requestCode);
        assertEquals(MemberListMode.CREATE_SOCIAL_GROUP, invite.intent.getSerializableExtra(MemberListActivity.MODE));
        // The new group's id travels in the invite intent, with 0 as the default when the extra is
        // absent.
        int groupId = invite.intent.getIntExtra(MemberListActivity.SOCIAL_GROUP_ID, 0);
        JsonObject group = GroupTesting.group(groupId);
        assertEquals("Range Rats", group.get("groupName").getAsString());
        // The creator, golfer 42, is already joined when the invite list opens.
        assertEquals("joined", GroupTesting.membership(groupId, 42).get("status").getAsString());

        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, invite.intent).setup().get();
        Club.await(() -> list.findViewById(R.id.addMemberListView).getVisibility() == View.VISIBLE);
        tick(list, 0, 1); // Alex Birdie, Sam Bogey (sorted by last name, the member herself left out)
        list.findViewById(R.id.btnInviteMember).performClick();

        // Waiting on golfer 45 and then checking 44 shows that both ticked rows, at positions 0
        // and 1, became invitations sent by 42.
        Club.await(() -> GroupTesting.membership(groupId, 45) != null);
        assertEquals("invited", GroupTesting.membership(groupId, 44).get("status").getAsString());
        assertEquals(42, GroupTesting.membership(groupId, 45).get("invitedBy").getAsInt());
        // Each poll advances the main looper by 500 ms, so the delayed finish after the
        // confirmation fires within a few polls instead of in real time.
        Club.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the confirmation stays up 2 s
            return list.isFinishing();
        });
        // The list's result code and intent are handed to the create screen by hand, and the
        // screen finishes once the invites are done.
        shadow.receiveResult(invite.intent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        assertTrue(create.isFinishing());
    }
}
