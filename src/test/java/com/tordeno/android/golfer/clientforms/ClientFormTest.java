/*
 * Drives ClientFormActivity under Robolectric against the test club server and reads what the form
 * posted straight from the server's "clientforms" store. Each test opens a form by its code
 * through form(), which waits until the activity has either built its field layout or shown its
 * alert. Fields are then found by the FIELD id base plus the element's index, and submit() presses
 * the last view of the field layout. setUp must run first, so that the server exists and the app
 * is signed in before any activity loads its form.
 */
package com.tordeno.android.golfer.clientforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivitiesTest;
import com.tordeno.android.golfer.activities.ActivitySessionSignupActivity;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;
import clubserver.Json;

/** Filling in a client form: its elements, a required field left empty, the submission and its result. */
@RunWith(RobolectricTestRunner.class)
public class ClientFormTest {
    private static final int FIELD = 545346; // ClientFormActivity's id base: element i is FIELD + i

    /**
     * Kept from setUp so the tests can read and change the server's stored forms and responses.
     */
    private ClubServer server;

    @Before
    public void setUp() {
        // Runs before every test, so each form loads from a running server in a signed-in app.
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and fully sets up the activity from the intent the app's launcher makes for a
     * "clientform" action, with the form code among its arguments.
     */
    private ClientFormActivity form(String code, String title) {
        ClientFormActivity form = Robolectric.buildActivity(ClientFormActivity.class,
                ActivitiesTest.launch(title, "clientform", code, "", "This form is currently unavailable.")).setup().get();
        // Loading is asynchronous, so this waits for one of two outcomes: the field layout exists
        // because the form loaded, or the "dialog_view" fragment is shown because it did not.
        // Returning earlier would leave the field lookups finding nothing.
        Club.await(() -> form.findViewById(R.id.masterLinearLayout) != null
                || form.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        return form;
    }

    /**
     * Clicks the last child of masterLinearLayout, which these tests rely on being the submit
     * control placed after every element.
     */
    private static void submit(ClientFormActivity form) {
        LinearLayout fields = form.findViewById(R.id.masterLinearLayout);
        fields.getChildAt(fields.getChildCount() - 1).performClick();
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedThenTheFormIsSentAndItsResponseReturned() {
        // In this form the tests fill the element at FIELD + 1 with a name and treat the one at
        // FIELD + 2 as the required skill level.
        ClientFormActivity form = form("junior_camp", "Junior Camp");
        // Giving the activity a calling activity makes it run as if it was started for a result,
        // so its result code and intent can be checked later.
        shadowOf(form).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), ActivitySessionSignupActivity.class));
        // The test keeps this array and polls its size, so it relies on the server appending new
        // responses to this same instance.
        JsonArray responses = server.store().area("clientforms").getAsJsonArray("responses");
        ((EditText) form.findViewById(FIELD + 1)).setText("Robin Member");

        submit(form); // the skill level is required
        // The validation message begins with the missing field's label.
        assertTrue(ActivitiesTest.text(ActivitiesTest.dialog(form).getView(), R.id.dialog_message).startsWith("Skill Level is required"));
        // Confirming the Required Field alert leaves the form open, and nothing has reached the
        // server yet, so validation stops the send before any request is made.
        assertEquals("Required Field", ActivitiesTest.confirm(form));
        assertEquals(0, responses.size());

        ((EditText) form.findViewById(FIELD + 2)).setText("Beginner");
        submit(form);
        // Submission is asynchronous; this waits until the server has stored exactly one response.
        Club.await(() -> responses.size() == 1);
        JsonObject sent = responses.get(0).getAsJsonObject();
        // The stored response names its recipient in "with" and carries the form's element name
        // and the typed value.
        assertEquals("juniors", sent.get("with").getAsString());
        assertTrue(sent.get("form").toString().contains("childsname"));
        assertTrue(sent.get("form").toString().contains("Robin Member"));
        assertEquals("Thank You", ActivitiesTest.confirm(form));
        // After the thank-you alert the activity sets FORM_SUBMITTED and copies the response id
        // the server assigned into the result intent as form_response_id.
        assertEquals(ClientFormActivity.FORM_SUBMITTED, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(sent.get("client_form_response_id").getAsInt(), result.getIntExtra("form_response_id", 0));
    }

    @Test
    public void aSubmissionTheServerRefusesIsReportedAndTheFormStaysOpen() {
        ClientFormActivity form = form("junior_camp", "Junior Camp");
        shadowOf(form).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), ActivitySessionSignupActivity.class));
        ((EditText) form.findViewById(FIELD + 1)).setText("Robin Member");
        ((EditText) form.findViewById(FIELD + 2)).setText("Beginner");
        // the club closes the form while the member fills it in
        Json.find(server.store().area("clientforms").getAsJsonArray("forms"), "form_code", "junior_camp").addProperty("available", false);

        // The server refuses the form it now holds as unavailable. Unlike the success path, the
        // Error alert does not finish the activity, so the member's input stays on screen.
        submit(form);
        assertEquals("Error", ActivitiesTest.confirm(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void membersElementOpensTheMemberListAndAnUnavailableFormSaysWhenItReopens() {
        ClientFormActivity form = form("event_rsvp", "Guest Details");
        // The first element of this form is a member picker; its action button starts
        // MemberListActivity.
        form.findViewById(FIELD + 1).findViewById(R.id.action_button).performClick();
        Intent members = shadowOf(form).getNextStartedActivity();
        assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(MemberListMode.ClIENT_FORM, members.getSerializableExtra("mode"));
        // The picker is started in client-form mode and capped at three picks.
        assertEquals(3, members.getIntExtra("limit", 0));

        // This form is held as unavailable, so form() returns as soon as the alert appears; no
        // field layout is ever built.
        ClientFormActivity closed = form("locker_request", "Lockers");
        // The message ends with the reopening text the server gives for this form, and confirming
        // the alert finishes the activity.
        assertTrue(ActivitiesTest.text(ActivitiesTest.dialog(closed).getView(), R.id.dialog_message).endsWith("Locker requests reopen on March 1."));
        assertEquals("Form Unavailable", ActivitiesTest.confirm(closed));
        assertTrue(closed.isFinishing());
    }
}
