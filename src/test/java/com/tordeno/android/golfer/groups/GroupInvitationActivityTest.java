/*
 * Opens the invitation screen for group 2 in the two ways it accepts and checks each answer on the
 * server. One way passes a string group id with the inviter's name; the other passes the group as
 * JSON in the "group" extra. Accepting turns golfer 42's membership to joined and starts the chat
 * with the same group as JSON. Ignoring removes 42's entry while another member of the group
 * stays.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: answer an invitation to group 2 (Ladies League), opened by its id or with the group itself. */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationActivityTest {

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void acceptingJoinsTheGroupAndOpensItsChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInvitationActivity.class)
                .putExtra("invitedByName", "Lee Partner").putExtra("groupId", "2");
        GroupInvitationActivity invitation = Robolectric.buildActivity(GroupInvitationActivity.class, intent).setup().get();
        TextView name = invitation.findViewById(R.id.tvGroupName);
        Club.await(() -> "Ladies League".contentEquals(name.getText()));
        assertEquals("Lee Partner has invited you to join the group.",
                ((TextView) invitation.findViewById(R.id.tvInviteMessage)).getText().toString());

        invitation.findViewById(R.id.btnAccept).performClick();

        Intent chat = GroupTesting.awaitStarted(invitation, GroupChatActivity.class);
        assertEquals("joined", GroupTesting.membership(2, 42).get("status").getAsString());
        // The chat receives the group as a JSON string under "group", the same form the second
        // test passes in.
        assertEquals(2, new Gson().fromJson(chat.getStringExtra("group"), SocialGroup.class).socialGroupId);
    }

    @Test
    public void ignoringDeclinesAndCloses() {
        SocialGroup group = new SocialGroup();
        group.socialGroupId = 2;
        group.groupName = "Ladies League";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInvitationActivity.class)
                .putExtra("group", new Gson().toJson(group));
        GroupInvitationActivity invitation = Robolectric.buildActivity(GroupInvitationActivity.class, intent).setup().get();
        // With no inviter name in the intent, the message uses the wording without a name.
        assertEquals("You have been invited to join the group.",
                ((TextView) invitation.findViewById(R.id.tvInviteMessage)).getText().toString());

        invitation.findViewById(R.id.btnIgnore).performClick();

        Club.await(invitation::isFinishing);
        // Declining deletes this golfer's membership. Golfer 43's entry shows the group itself is
        // kept.
        assertNull(GroupTesting.membership(2, 42));
        assertTrue(GroupTesting.membership(2, 43) != null);
    }
}
