/*
 * Tests the who's-at-the-club list and the friends list it leads to, reaching each screen as the
 * app does: a launcher run from a plain activity, a row tap, or the toolbar's right option.
 * awaitStarted turns each started intent into the next activity under test. row forces a layout
 * pass so the rows to be tapped exist. The server's friends store is read or changed directly to
 * set up and check each case.
 */
package com.tordeno.android.golfer.watc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.golfer.watc.friends.FriendsListActivity;
import com.tordeno.android.util.LauncherFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import clubserver.ClubServer;

/** Job 5: who's at the club, reached by its action, and the friends list behind its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class WATCListActivityTest {

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls the source activity's queue of started screens, taking intents off one by one until
     * one names the wanted class; any others, and intents with no component, are dropped from the
     * queue. The one-element array carries the found intent out of the lambda, which cannot assign
     * a local.
     */
    static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        Club.await(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // A RecyclerView creates row views only in a layout pass, so the list is measured at
        // exactly 480 by 2000 and laid out before the position is looked up; a row outside that
        // area would still come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private WATCListActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher is run for the "whosatclub" action from the bare caller, which then holds
        // the list screen's intent in its queue.
        LauncherFactory.CreateLauncher(caller, null, false, "Who's at the Club", "", "whosatclub", "clubhouse", "true").run();
        return Robolectric.buildActivity(WATCListActivity.class, awaitStarted(caller, WATCListActivity.class)).setup().get();
    }

    @Test
    public void friendAtTheClubhouseIsListedAndATapOpensTheirChat() {
        WATCListActivity watc = open();
        RecyclerView list = watc.findViewById(R.id.watc_list_recycler_view);
        // The list fills after its server call, so the test waits until exactly one person is
        // listed.
        Club.await(() -> list.getAdapter().getItemCount() == 1);
        View lee = row(watc, R.id.watc_list_recycler_view, 0);
        assertEquals("Lee Partner", ((TextView) lee.findViewById(R.id.watc_item_name)).getText().toString());
        assertEquals(View.GONE, watc.findViewById(R.id.watc_list_empty_data_text_view).getVisibility());

        lee.performClick();
        // The chat screen receives the group as JSON in the "group" extra; it is parsed back with
        // Gson to check the group's id and name.
        SocialGroup chat = new Gson().fromJson(awaitStarted(watc, GroupChatActivity.class).getStringExtra("group"), SocialGroup.class);
        assertEquals(3, chat.socialGroupId);
        assertEquals("Lee Partner", chat.groupName);
    }

    @Test
    public void noFriendsShowsTheIntro() {
        // Dropping the first friendship from the store before the screen opens gives the empty
        // case, in which the list starts the intro screen and shows its empty text.
        ClubServer.start().store().area("friends").getAsJsonArray("friendships").remove(0);
        WATCListActivity watc = open();
        assertNotNull(awaitStarted(watc, WATCIntroActivity.class));
        assertEquals(View.VISIBLE, watc.findViewById(R.id.watc_list_empty_data_text_view).getVisibility());
    }

    @Test
    public void acceptedFriendRequestMovesToFriendsWithItsOwnChat() {
        WATCListActivity watc = open();
        watc.rightOptionClicked();
        FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class, awaitStarted(watc, FriendsListActivity.class)).setup().get();
        RecyclerView list = friends.findViewById(R.id.friends_list_recycler_view);
        // The list starts with four rows, and position 1 is Sam's request row.
        Club.await(() -> list.getAdapter().getItemCount() == 4); // requests: Sam; friends: Lee

        View sam = row(friends, R.id.friends_list_recycler_view, 1);
        assertEquals("Sam Bogey", ((TextView) sam.findViewById(R.id.friends_item_name)).getText().toString());
        sam.findViewById(R.id.friends_item_accept).performClick();

        // After the accept, the list reloads to three rows, and position 2 is then Sam's row among
        // the friends.
        Club.await(() -> list.getAdapter().getItemCount() == 3); // friends: Lee, Sam
        // The second friendship is Sam's; once accepted it carries a social group id, and the chat
        // must open with that same group.
        com.google.gson.JsonObject accepted = ClubServer.start().store().area("friends").getAsJsonArray("friendships").get(1).getAsJsonObject();
        assertEquals("accepted", accepted.get("status").getAsString());
        row(friends, R.id.friends_list_recycler_view, 2).performClick();
        SocialGroup chat = new Gson().fromJson(awaitStarted(friends, GroupChatActivity.class).getStringExtra("group"), SocialGroup.class);
        assertEquals(accepted.get("socialGroupId").getAsInt(), chat.socialGroupId);
        assertEquals("Sam Bogey", chat.groupName);
    }
}
