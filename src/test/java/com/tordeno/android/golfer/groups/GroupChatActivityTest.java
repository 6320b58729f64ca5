/*
 * Drives the group chat screen against the club server's data. Each test opens group 1 through the
 * launcher action and waits for its four seeded messages. It then sends text, injects a pushed
 * message, sends twice quickly, long-presses to archive, attaches a photo, or leaves the group
 * from its menu. Assertions read both the on-screen adapter and rows and the server's "groups"
 * store through GroupTesting, so each action is checked on the screen and where it lands. The row
 * and confirm helpers hold the shared steps of laying out the list and answering the confirmation
 * dialog.
 */
package com.tordeno.android.golfer.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.PhotoSelectorActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.ZoomableImageActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.LauncherFactory;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the group chat, opened by its action, against the club's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    /**
     * Application context, kept for writing the photo file into its cache directory.
     */
    private Context context;

    @Before
    public void setUp() {
        Club.server();
        context = RuntimeEnvironment.getApplication();
        Club.signIn(context);
    }

    /** Opens group 1 the way the push/menu action does, and waits for its four seeded messages. */
    private GroupChatActivity openChat() {
        // A bare activity acts as the caller, so the intent the launcher starts can be captured
        // from its shadow instead of being run.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherFactory.CreateLauncher(caller, null, false, "Saturday Foursome", "", "socialgroupsnewmessage", "1").run();
        // awaitStarted skips any other intents the caller started and returns the first one aimed
        // at GroupChatActivity.
        Intent intent = GroupTesting.awaitStarted(caller, GroupChatActivity.class);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // The adapter fills from the server after setup, so the test waits for the count to reach
        // the four seeded messages rather than asserting at once.
        Club.await(() -> chat.mAdapter.getItemCount() == 4);
        return chat;
    }

    /**
     * Returns the attached row whose messageText equals the given text, or null. The exact
     * 480x2000 measure and layout is what creates child views. Only attached children are
     * searched, so a row laid out beyond 2000 px is not found.
     */
    private static View row(GroupChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView body = row.findViewById(R.id.messageText);
            if (body != null && text.equals(body.getText().toString())) return row;
        }
        return null;
    }

    /** Answers yes in the app's confirmation dialog. */
    static void confirm(FragmentActivity screen) {
        // The dialog fragment is added first and its view is inflated later, so waiting for both
        // avoids a null view when the positive button is clicked below.
        Club.await(() -> {
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_view");
            return d != null && d.getView() != null;
        });
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_view")).getView()
                .findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void sentTextIsStoredOnTheServerAndShown() {
        GroupChatActivity chat = openChat();
        assertEquals("Saturday Foursome", ((TextView) chat.findViewById(R.id.sg_chat_toolbar_title)).getText().toString());

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("Tee time moved to 8:30");
        input.getButton().performClick();

        // The fifth item appears only after the send's round trip, so the server's last message is
        // read after the wait. 42 is the signed-in golfer's id, used the same way in the other
        // group tests.
        Club.await(() -> chat.mAdapter.getItemCount() == 5);
        JsonObject stored = GroupTesting.messages().get(GroupTesting.messages().size() - 1).getAsJsonObject();
        assertEquals("Tee time moved to 8:30", stored.get("text").getAsString());
        assertEquals(42, stored.get("sentBy").getAsInt());
        assertEquals(1, stored.get("socialGroupId").getAsInt());
        assertTrue(row(chat, "Tee time moved to 8:30") != null);
        // An empty input shows the field is cleared once the message has gone out.
        assertEquals("", input.getInputEditText().getText().toString());
    }

    @Test
    public void pushedMessageIsShownOnceEvenAfterTheNextSend() {
        GroupChatActivity chat = openChat();
        // The pushed message is written straight into the server's messages with id 7 before the
        // chat is told about it, so the chat's fetch for group 1 and message 7 finds it.
        JsonObject pushed = new JsonObject();
        pushed.addProperty("socialGroupMessageId", 7);
        pushed.addProperty("socialGroupId", 1);
        pushed.addProperty("type", "member");
        pushed.addProperty("text", "Cart is booked.");
        pushed.addProperty("sentBy", 44);
        pushed.addProperty("sentAt", 1765000700L);
        pushed.addProperty("isArchived", false);
        GroupTesting.messages().add(pushed);

        chat.receivedMessage(1, 7); // what FcmIntentService does while this chat is open
        Club.await(() -> chat.mAdapter.getItemCount() == 5);
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("Thanks!");
        input.getButton().performClick();

        Club.await(() -> row(chat, "Thanks!") != null);
        // Six items means four seeded, one pushed and one sent. If the fetch after sending added
        // message 7 again, the count would be seven.
        assertEquals(6, chat.mAdapter.getItemCount());
    }

    @Test
    public void twoQuickSendsAndOthersNewerMessagesShowInTheOrderTheyWereWritten() {
        GroupChatActivity chat = openChat();
        for (int id = 7; id <= 8; id++) { // another member wrote twice since the last fetch
            JsonObject other = new JsonObject();
            other.addProperty("socialGroupMessageId", id);
            other.addProperty("socialGroupId", 1);
            other.addProperty("type", "member");
            other.addProperty("text", "Message " + id);
            other.addProperty("sentBy", 44);
            // sentAt grows with the id (1765000707, then 1765000708), so message 8 is the newer of
            // the two.
            other.addProperty("sentAt", 1765000700L + id);
            other.addProperty("isArchived", false);
            GroupTesting.messages().add(other);
        }
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("Hi");
        input.getButton().performClick();
        input.getInputEditText().setText("On my way");
        input.getButton().performClick(); // before the first send's fetch has come back

        // Eight items: four seeded, the other member's two and the two sends.
        Club.await(() -> chat.mAdapter.getItemCount() == 8);
        RecyclerView list = chat.findViewById(R.id.messagesList);
        row(chat, "Hi"); // lays the list out
        // Position 0 is the newest message, so the list reads from the bottom of the chat upward:
        // the two sends in reverse order of writing, then the other member's messages by sentAt.
        String[] newestFirst = {"On my way", "Hi", "Message 8", "Message 7"};
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.messageText)).getText().toString());
        }
    }

    @Test
    public void ownMessageIsArchivedAfterConfirmingButOthersCannotBeSelected() {
        GroupChatActivity chat = openChat();

        // another member's message: the selection is dropped, nothing is asked
        row(chat, "Who is in for Saturday?").performLongClick();
        // Idling the main looper lets any dialog transaction from the long press run, so the null
        // check below is not passing only because nothing has executed yet.
        ShadowLooper.idleMainLooper();
        assertTrue(chat.mAdapter.getSelectedMessages().isEmpty());
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("dialog_view"));

        row(chat, "Count me in.").performLongClick();
        confirm(chat);

        // Archiving removes the row, so the count drops from four to three.
        Club.await(() -> chat.mAdapter.getItemCount() == 3);
        for (JsonElement e : GroupTesting.messages()) {
            JsonObject m = e.getAsJsonObject();
            // Each stored message must be archived exactly when its id is 3, the pressed row's
            // message, so no other message changed on the server.
            assertEquals(m.get("socialGroupMessageId").getAsInt() == 3, m.get("isArchived").getAsBoolean());
        }
    }

    @Test
    public void attachedPhotoIsUploadedAndShownAsAnImage() throws Exception {
        GroupChatActivity chat = openChat();
        MessageInput input = chat.findViewById(R.id.input);
        ((ViewGroup) input).getChildAt(0).performClick();

        ShadowActivity.IntentForResult picker = GroupTesting.awaitStartedForResult(chat, PhotoSelectorActivity.class);
        // The picker is started for a result with request code 19, and the result below is
        // delivered against that same intent.
        assertEquals(19, picker.requestCode);

        File photo = new File(context.getCacheDir(), "green.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Eight bytes are written so the server's recorded attachmentBytes can be checked
            // against a file size of 8.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        // The picker's result is simulated with a "filePath" extra pointing at the file, which the
        // chat then uploads.
        Shadows.shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getAbsolutePath()));

        Club.await(() -> chat.mAdapter.getItemCount() == 5);
        JsonObject stored = GroupTesting.messages().get(GroupTesting.messages().size() - 1).getAsJsonObject();
        assertTrue(stored.get("isImage").getAsBoolean());
        assertEquals(8, stored.get("attachmentBytes").getAsInt());

        // the newest row is drawn as a photo; a tap opens it full screen
        RecyclerView list = chat.findViewById(R.id.messagesList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.image).performClick();
        Intent zoom = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ZoomableImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets the stored message's text as its image URL, so an image message
        // carries its address in the text field.
        assertEquals(stored.get("text").getAsString(), zoom.getStringExtra(ZoomableImageActivity.IMAGE_URL_KEY));
    }

    @Test
    public void leavingTheGroupFromItsMenuClosesTheChat() {
        GroupChatActivity chat = openChat();
        // The menu handler is invoked directly with a null view, as the test needs no toolbar view
        // to open the menu.
        chat.onGroupMenuClicked(null);
        ShadowActivity shadow = Shadows.shadowOf(chat);
        ShadowActivity.IntentForResult started = GroupTesting.awaitStartedForResult(chat, GroupMenuActivity.class);
        // The menu is started for a result with request code 2. Its result is later fed back to
        // the chat through the same intent.
        assertEquals(2, started.requestCode);

        GroupMenuActivity menu = Robolectric.buildActivity(GroupMenuActivity.class, started.intent).setup().get();
        // Group 1 shows three members, and the invite list below is handed the same three golfer
        // ids as already selected.
        assertEquals("Members (3)", ((TextView) menu.findViewById(R.id.sg_menu_members_header)).getText().toString());
        menu.findViewById(R.id.sg_menu_add_members).performClick(); // the members already in show as such
        Intent invite = GroupTesting.awaitStarted(menu, MemberListActivity.class);
        assertEquals(MemberListMode.SOCIAL_GROUP, invite.getSerializableExtra(MemberListActivity.MODE));
        assertEquals(3, invite.getIntegerArrayListExtra(MemberListActivity.SELECTED_GOLFER_IDS).size());
        menu.findViewById(R.id.sg_menu_leave).performClick();
        confirm(menu);

        // Leaving calls the server before the menu closes, so the test waits for the menu to
        // finish before checking the membership.
        Club.await(menu::isFinishing);
        assertNull(GroupTesting.membership(1, 42));
        assertEquals(GroupMenuActivity.RESULT_LEFT_GROUP, Shadows.shadowOf(menu).getResultCode());
        // The menu's result code does not reach the chat on its own here, so it is passed in by
        // hand. RESULT_LEFT_GROUP is what makes the chat finish.
        shadow.receiveResult(started.intent, Shadows.shadowOf(menu).getResultCode(), null);
        assertTrue(chat.isFinishing());
    }
}
