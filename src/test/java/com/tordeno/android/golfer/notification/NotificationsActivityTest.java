/*
 * Tests the notifications screen against the local club server. setUp signs in, opens the activity
 * and waits for all four notifications before any test runs. row forces a measure and layout at a
 * fixed size so the requested holder exists, and header reads a row's message text. stored finds a
 * record in the server's notifications area, and confirmDelete presses the positive button of the
 * delete dialog. Deletes call onSwiped directly instead of using a touch gesture, and each one
 * waits for the adapter count to drop before the next starts.
 */
package com.tordeno.android.golfer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import clubserver.ClubServer;
import clubserver.Json;

/** The notifications list: newest first, swipe to delete, and a tap acting by the notification's type. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    private ClubServer server;
    private NotificationsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        list = activity.findViewById(R.id.notifications_recyclerview);
        Club.await(() -> list.getAdapter().getItemCount() == 4);
    }

    private RecyclerView.ViewHolder row(int position) {
        // Without this explicit measure and layout, findViewHolderForAdapterPosition finds no
        // holder. The tall 4000-pixel height lets the lower rows be laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String header(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.notification_message)).getText().toString();
    }

    /**
     * Matches on a numeric id field within the named array of the notifications area, for example
     * golfer_notification_id 504 in notifications.
     */
    private JsonObject stored(String array, String field, int id) {
        return Json.find(server.store().area("notifications").getAsJsonArray(array), field, id);
    }

    private void confirmDelete() {
        // The swipe shows a confirmation fragment tagged dialog_view. Idling lets its transaction
        // commit so the lookup finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_view");
        dialog.getDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void listsNewestFirstAndSwipeDeletesOnTheServer() {
        assertEquals("Survey: how was your round today?", header(0));
        // Dates are shown relative to now, so the newest row reads 35 minutes ago.
        assertEquals("35 minutes ago", ((TextView) row(0).itemView.findViewById(R.id.notification_date)).getText().toString());
        assertEquals("The pro shop closes at 4 pm today.", header(3));

        // Row 3 is a plain notification, so deleting it marks record 504 as deleted in the
        // server's notifications list.
        activity.onSwiped(row(3), ItemTouchHelper.LEFT);
        confirmDelete();
        Club.await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(stored("notifications", "golfer_notification_id", 504).get("deleted").getAsBoolean());

        // a survey's notification goes through the survey's own endpoint
        activity.onSwiped(row(0), ItemTouchHelper.LEFT);
        confirmDelete();
        Club.await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(stored("notifications", "golfer_survey_id", 9001).get("deleted").getAsBoolean());

        // deleting the last ones leaves the list empty
        for (int left = 1; left >= 0; left--) {
            activity.onSwiped(row(0), ItemTouchHelper.LEFT);
            confirmDelete();
            int count = left;
            Club.await(() -> list.getAdapter().getItemCount() == count);
        }
    }

    @Test
    public void aTapOpensTheSurveyOrRunsTheLauncherAction() {
        // Row 0 is the survey. Tapping it starts the survey dialog for a result, with survey id
        // 9001 and its question as extras.
        row(0).itemView.performClick();
        Intent survey = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tordeno.android.golfer.survey.SurveyDialogActivity", survey.getComponent().getClassName());
        assertEquals(9001, survey.getIntExtra("survey_id", 0));
        assertEquals("How were the greens today?", survey.getStringExtra("survey_Q"));

        // Row 2 carries a launcher action, and tapping it starts the photo gallery without asking
        // for a result.
        row(2).itemView.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tordeno.android.golfer.photogallery.PhotoGalleryActivity", gallery.getComponent().getClassName());
    }

    private AlertDialog answerRsvp(String attendees) {
        // Row 1 is an RSVP. Its dialog's view is the attendee count field, and the positive button
        // sends the answer.
        row(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(attendees);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void anRsvpIsSentAndTheEventAddedToTheCalendar() {
        // An RSVP for two stores a reply marked attending on event 7001, then starts a calendar
        // insert with the event's title and location.
        answerRsvp("2");
        Club.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Wine Dinner", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Terrace", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        JsonObject reply = stored("social_events", "event_id", 7001).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals(2, reply.get("attendees").getAsInt());
        assertTrue(reply.get("is_attending").getAsBoolean());
    }

    @Test
    public void anRsvpTheServerRefusesAddsNothing() {
        // With capacity cut to 1, asking for three is refused. The screen shows the error toast,
        // starts no calendar insert and stores no reply.
        stored("social_events", "event_id", 7001).addProperty("capacity", 1);
        answerRsvp("3");
        Club.await(() -> "Sorry, something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(stored("social_events", "event_id", 7001).getAsJsonArray("replies").size() > 0);
    }
}
