/*
 * Exercises the club's activity screens end to end against the local club server: browsing a day's
 * sessions, signing up with a party, booking a spot, filling in a registration form first, joining
 * a waitlist, listing and cancelling one's own bookings, and claiming a freed spot. Each test
 * builds the next screen from the intent the previous one recorded and feeds results back with
 * receiveResult. It then reads the server's store to prove what was sent. The public static
 * helpers launch, row, text, dialog and confirm are also used by the calendar tests. The server
 * rows checked are those with golfer id 42.
 */
package com.tordeno.android.golfer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.LauncherFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import clubserver.ClubServer;
import clubserver.Json;

/** Browsing sessions and signing up, spots, the waitlist, my activities, cancelling and claiming a spot. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * Kept so that tests can read and change the server's data directly, for example adding
     * sign-ups or form responses during a test.
     */
    private ClubServer server;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /** The screen an action of the main screen or side menu opens. */
    public static Intent launch(String title, String action, String... args) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherFactory.CreateLauncher(host, null, false, title, "", action, args).run();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The list's row at position, scrolled into view and laid out (frames run as the clock moves). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Club.await(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's alert (DialogView) once it is shown. */
    public static DialogFragment dialog(FragmentActivity screen) {
        // First waits for the fragment to be added under the "dialog_view" tag, then for its view,
        // because a fragment is added before its view is created.
        Club.await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_view");
        Club.await(() -> dialog.getView() != null);
        return dialog;
    }

    /** Answers the app's alert with its positive button; returns its title. */
    public static String confirm(FragmentActivity screen) {
        DialogFragment dialog = dialog(screen);
        // The title is read before the click, which dismisses the dialog.
        String title = text(dialog.getView(), R.id.dialog_title);
        dialog.getView().findViewById(R.id.dialog_positive_button).performClick();
        Club.await(() -> true);
        return title;
    }

    /**
     * Linear search of one of the server's lists ("signups" or "waitlist") for the first row that
     * matches both ids. The result is null when there is no match, which tests use to wait for a
     * row to appear or go away. getAsInt throws if a row lacks either id.
     */
    private JsonObject entry(String list, int session, int golfer) {
        for (JsonElement e : server.store().area("activities").getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("client_activity_session_id").getAsInt() == session && o.get("golfer_id").getAsInt() == golfer) return o;
        }
        return null;
    }

    private ActivityListActivity sessionList(String tags) {
        // The tag filter and the further arguments pass through the launcher as strings, and the
        // list is waited on until the server's sessions arrive.
        ActivityListActivity list = Robolectric.buildActivity(ActivityListActivity.class,
                launch("Tee Times & Activities", "activities", tags, "", "false", "2")).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_list_recyclerview);
        Club.await(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void browseSessionsOfADayAndSignUpWithAParty() {
        ActivityListActivity list = sessionList("golf");
        RecyclerView rows = list.findViewById(R.id.activity_list_recyclerview);
        // the first session's day (tomorrow) is picked: clinic, range, private lesson, evening clinic
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Beginner Golf Clinic", text(row(rows, 0), R.id.activity_list_item_name));
        // The first session of the chosen day still has eight free places.
        assertEquals("8 spots left", text(row(rows, 0), R.id.activity_list_item_status));
        // another day of the strip (the day after tomorrow: position 3, the range starts a day before today)
        RecyclerView strip = list.findViewById(R.id.cvActivityDayPicker);
        // Position 3 holds a day with two sessions, and position 2 brings back the first day's
        // four, so the row positions used below match again.
        row(strip, 3).performClick();
        Club.await(() -> rows.getAdapter().getItemCount() == 2);
        row(strip, 2).performClick();
        Club.await(() -> rows.getAdapter().getItemCount() == 4);

        // Row 0 has no spots to pick, so it opens the sign-up screen directly, unlike row 1 in the
        // next test.
        row(rows, 0).performClick();
        Intent signupIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivitySessionSignupActivity.class.getName(), signupIntent.getComponent().getClassName());
        ActivitySessionSignupActivity signup = Robolectric.buildActivity(ActivitySessionSignupActivity.class, signupIntent).setup().get();
        signup.findViewById(R.id.assu_confirm_button).performClick();
        // party size from 1 to the smaller of the spots left (8) and the largest party (3)
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, sizes.getListView().getCount());
        // The choices start at one, so item 1 is a party of two, which the server then stores as
        // party_size 2 for session 101.
        shadowOf(sizes).clickOnItem(1);
        Club.await(() -> entry("signups", 101, 42) != null);
        assertEquals(2, entry("signups", 101, 42).get("party_size").getAsInt());
        Club.await(() -> text(signup.getWindow().getDecorView(), R.id.assu_status_textview).equals("You are attending"));

        // Robolectric does not hand one activity's result to another, so the list gets it with the
        // same request intent, result code and data. It then refreshes row 0 and starts a calendar
        // insert intent.
        shadowOf(list).receiveResult(signupIntent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        Club.await(() -> text(row(rows, 0), R.id.activity_list_item_status).equals("You are signed up"));
        assertEquals(Intent.ACTION_INSERT, shadowOf(list).getNextStartedActivity().getAction());
    }

    @Test
    public void aSessionWithSpotsIsBookedThroughTheSpotPicker() {
        ActivityListActivity list = sessionList("golf");
        RecyclerView rows = list.findViewById(R.id.activity_list_recyclerview);
        // Row 1 is a session with bays, so it opens the spot picker instead of the sign-up screen.
        row(rows, 1).performClick();
        Intent pickerIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(SpotPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        SpotPickerActivity picker = Robolectric.buildActivity(SpotPickerActivity.class, pickerIntent).setup().get();
        GridLayout grid = picker.findViewById(R.id.spot_picker_grid);
        // Four bays appear once the server's spots arrive, and a bay that is already taken is
        // shown disabled.
        Club.await(() -> grid.getChildCount() == 4);
        assertFalse(grid.getChildAt(1).isEnabled()); // Bay 2 is Lee's
        // Index 2 is the third bay; picking it starts the confirm screen, with the sign-up
        // serialised as JSON in the "signup" extra, which Gson reads back into SessionSignup.
        grid.getChildAt(2).performClick();

        Intent confirmIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals("Bay 3", new Gson().fromJson(confirmIntent.getStringExtra("signup"), SessionSignup.class).cellIdentifier);
        ActivitySessionConfirmActivity confirm = Robolectric.buildActivity(ActivitySessionConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.confirm_button).performClick();
        Club.await(() -> confirm.findViewById(R.id.tvBookedLabel).getVisibility() == View.VISIBLE);
        // The server stores the chosen bay in cell_identifier for session 103.
        assertEquals("Bay 3", Json.str(entry("signups", 103, 42), "cell_identifier"));

        // Given RESULT_OK, the picker finishes and passes the confirmed sign-up on to its own
        // caller with the same bay.
        shadowOf(picker).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Bay 3", new Gson().fromJson(shadowOf(picker).getResultIntent().getStringExtra("signup"), SessionSignup.class).cellIdentifier);
    }

    @Test
    public void aSessionWithARegistrationFormAsksForTheFormFirst() {
        ActivityListActivity list = sessionList("tennis");
        // The first session of the tennis list needs a registration form before the sign-up.
        row(list.<RecyclerView>findViewById(R.id.activity_list_recyclerview), 0).performClick();
        Intent signupIntent = shadowOf(list).getNextStartedActivity();
        ActivitySessionSignupActivity signup = Robolectric.buildActivity(ActivitySessionSignupActivity.class, signupIntent).setup().get();
        signup.findViewById(R.id.assu_confirm_button).performClick();
        // Choosing a party of one leads to the form screen, which receives that size as
        // preselected_party_size.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent form = shadowOf(signup).getNextStartedActivity();
        assertEquals("junior_camp", form.getStringExtra("form_code"));
        assertEquals(1, form.getIntExtra("preselected_party_size", 0));

        // a response the server does not know is refused, and the screen closes
        Intent unknown = new Intent().putExtra("form_response_id", 99).putExtra("preselected_party_size", 1);
        shadowOf(signup).receiveResult(form, 101, unknown);
        Club.await(signup::isFinishing);
        assertEquals("Sorry, something went wrong.", ShadowToast.getTextOfLatestToast());

        // A response with id 7 for this golfer is added to the server's store. A new sign-up
        // screen is built because the first one has finished.
        JsonObject response = Json.obj("client_form_response_id", 7, "form_code", "junior_camp", "golfer_id", "42");
        server.store().area("clientforms").getAsJsonArray("responses").add(response);
        ActivitySessionSignupActivity again = Robolectric.buildActivity(ActivitySessionSignupActivity.class, signupIntent).setup().get();
        // putExtra replaces the unknown id in the same intent and keeps preselected_party_size at
        // 1.
        shadowOf(again).receiveResult(form, 101, unknown.putExtra("form_response_id", 7));
        Club.await(() -> entry("signups", 104, 42) != null);
        assertEquals("7", Json.str(entry("signups", 104, 42), "form_response_id"));
    }

    @Test
    public void joinTheWaitlistOfAFullSession() {
        ActivityListActivity list = sessionList("golf");
        RecyclerView rows = list.findViewById(R.id.activity_list_recyclerview);
        // Row 2 is the session that is full but still takes waitlist entries.
        assertEquals("Full, waitlist open", text(row(rows, 2), R.id.activity_list_item_status));
        row(rows, 2).performClick();
        Intent signupIntent = shadowOf(list).getNextStartedActivity();
        // The list gives the sign-up screen its waitlist request code, and the entry then appears
        // in the server's waitlist rather than in its sign-ups.
        assertEquals(ActivityListActivity.WAIT_LIST_REQUEST, signupIntent.getIntExtra("assu_request_code", 0));
        ActivitySessionSignupActivity signup = Robolectric.buildActivity(ActivitySessionSignupActivity.class, signupIntent).setup().get();
        signup.findViewById(R.id.assu_confirm_button).performClick(); // a party of one at most: no choice asked
        Club.await(() -> shadowOf(signup).getResultIntent() != null); // set once the app has the server's answer
        assertNotNull(entry("waitlist", 105, 42));
        // The result is handed back as in the first test, so the list can update row 2's status.
        shadowOf(list).receiveResult(signupIntent, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        Club.await(() -> text(row(rows, 2), R.id.activity_list_item_status).equals("You are on the waitlist"));

        // the range fills up while the member looks: the spot picker offers its waitlist instead
        for (String bay : new String[]{"Bay 1", "Bay 3", "Bay 4"}) {
            // A second golfer, 43, books the three bays that were still free, so every bay of
            // session 103 is taken.
            server.store().area("activities").getAsJsonArray("signups").add(Json.obj("client_activity_session_id", 103,
                    "golfer_id", 43, "party_size", 1, "cell_identifier", bay));
        }
        row(rows, 1).performClick();
        SpotPickerActivity picker = Robolectric.buildActivity(SpotPickerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Button join = picker.findViewById(R.id.spot_picker_waitlist_button);
        // The join button appears only after the picker has loaded the bays and found none free.
        Club.await(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        Intent waitIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActivityWaitlistConfirmActivity.class.getName(), waitIntent.getComponent().getClassName());
        ActivityWaitlistConfirmActivity waitlist = Robolectric.buildActivity(ActivityWaitlistConfirmActivity.class, waitIntent).setup().get();
        waitlist.findViewById(R.id.confirm_button).performClick();
        Club.await(() -> waitlist.findViewById(R.id.tvBookedLabel).getVisibility() == View.VISIBLE); // once the app has the answer
        // No form was filled in, so the waitlist row's form_response_id reads as empty, and its
        // party is one.
        assertEquals("", Json.str(entry("waitlist", 103, 42), "form_response_id"));
        assertEquals(1, entry("waitlist", 103, 42).get("party_size").getAsInt());
    }

    private MyActivitiesListActivity myActivities(Intent open) {
        // Builds the list from the given intent and waits until the server's bookings fill it.
        MyActivitiesListActivity my = Robolectric.buildActivity(MyActivitiesListActivity.class, open).setup().get();
        RecyclerView rows = my.findViewById(R.id.rvMyActivities);
        Club.await(() -> rows.getAdapter().getItemCount() > 0);
        return my;
    }

    @Test
    public void myActivitiesShowABookingItsAttendeesAndCancelIt() {
        MyActivitiesListActivity my = myActivities(launch("My Activities", "myactivities", ""));
        RecyclerView rows = my.findViewById(R.id.rvMyActivities);
        assertEquals(3, rows.getAdapter().getItemCount()); // evening clinic, clinic for two, lesson waitlist
        assertEquals("Booked for 2", text(row(rows, 1), R.id.my_activity_item_status));
        assertEquals("Waitlist position 1", text(row(rows, 2), R.id.my_activity_item_status));

        // Opening a booking shows its details; the attendee list is loaded only when its button is
        // pressed, hence the wait for one row.
        row(rows, 1).performClick();
        Intent detailIntent = shadowOf(my).getNextStartedActivity();
        ActivitySessionDetailActivity detail = Robolectric.buildActivity(ActivitySessionDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.assu_view_attendees_button).performClick();
        RecyclerView attendees = detail.findViewById(R.id.assu_view_attendees_recycler_view);
        Club.await(() -> attendees.getAdapter().getItemCount() == 1);
        assertEquals("Pat Member", text(row(attendees, 0), R.id.newsfeed_roster_name));

        // Row 1's delete control asks for confirmation; confirm answers it and returns the title
        // shown.
        row(rows, 1).findViewById(R.id.my_activity_item_delete).performClick();
        assertEquals("Remove Reservation?", confirm(my));
        // Both the server row for session 102 and the list row go away, leaving two rows.
        Club.await(() -> entry("signups", 102, 42) == null);
        Club.await(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cancellingIsRefusedOnceTheWindowHasPassedAndAFreedSpotCanBeClaimed() {
        // The extra is added to the launcher's intent, so once the list has loaded it also starts
        // the claim screen for session 107.
        Intent open = launch("My Activities", "myactivities", "").putExtra("claimed_session_id", 107);
        MyActivitiesListActivity my = myActivities(open);
        RecyclerView rows = my.findViewById(R.id.rvMyActivities);
        // Row 0 is a booking whose cancellation window has passed.
        row(rows, 0).findViewById(R.id.my_activity_item_delete).performClick();
        // The first dialog is the removal question. Answering it sends the cancellation, and the
        // server's refusal brings the second dialog, which is answered as well.
        confirm(my);
        assertEquals("Cancelation Error", confirm(my));
        // The refused cancellation leaves the sign-up for session 106 in place.
        assertNotNull(entry("signups", 106, 42));

        // This start comes from the claimed_session_id extra, not from the cancellation.
        Intent claimIntent = shadowOf(my).getNextStartedActivity();
        assertEquals(ActivityWaitlistClaimActivity.class.getName(), claimIntent.getComponent().getClassName());
        ActivityWaitlistClaimActivity claim = Robolectric.buildActivity(ActivityWaitlistClaimActivity.class, claimIntent).setup().get();
        claim.findViewById(R.id.awc_claim_button).performClick();
        // Claiming moves the golfer for session 107 from the waitlist to the sign-ups.
        Club.await(() -> entry("signups", 107, 42) != null);
        assertEquals(null, entry("waitlist", 107, 42));
        Club.await(() -> text(claim.getWindow().getDecorView(), R.id.awc_message_textview).equals("Your spot is booked."));
    }
}
