/*
 * Tests SurveyDialogActivity built from a survey id of 9001 and question text extras, with the
 * server reset and the member signed in. answer() types into the answer field and presses submit.
 * The outcome is checked in the server's notifications surveys entry whose golfer_survey_id is
 * 9001 and in the activity's result code.
 */
package com.tordeno.android.golfer.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clubserver.ClubServer;
import clubserver.Json;

/** A survey question is answered and the answer kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyDialogActivityTest {
    private ClubServer server;
    private SurveyDialogActivity activity;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyDialogActivity.class)
                .putExtra("survey_id", 9001).putExtra("survey_Q", "How were the greens today?");
        activity = Robolectric.buildActivity(SurveyDialogActivity.class, intent).setup().get();
    }

    /**
     * Returns the server's survey entry for id 9001, the same id sent in the intent.
     */
    private JsonObject survey() {
        return Json.find(server.store().area("notifications").getAsJsonArray("surveys"), "golfer_survey_id", 9001);
    }

    private void answer(String text) {
        ((EditText) activity.findViewById(R.id.survey_answer_edittext)).setText(text);
        activity.findViewById(R.id.survey_submit_button).performClick();
    }

    @Test
    public void theAnswerIsSentAndTheDialogEndsWithOk() {
        assertEquals("How were the greens today?", ((TextView) activity.findViewById(R.id.survey_question_textview)).getText().toString());
        answer("Fast and true");
        // Waits for the dialog to close itself, then reads the result code it set.
        Club.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Fast and true", Json.str(survey(), "answer"));
    }

    @Test
    public void anEmptyAnswerIsRefusedAndASecondAnswerEndsWithTheErrorResult() {
        // A blank answer shows the error view and keeps the dialog open, without an await, because
        // the check happens locally.
        answer("  ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.survey_error_textview).getVisibility());
        assertFalse(activity.isFinishing());

        // With an answer already stored on the server, the next submit is refused. The dialog then
        // ends with RESULT_ERROR, and the stored answer keeps its earlier text.
        survey().addProperty("answer", "answered on another phone");
        answer("Slow");
        Club.await(activity::isFinishing);
        assertEquals(SurveyDialogActivity.RESULT_ERROR, shadowOf(activity).getResultCode());
        assertTrue(Json.str(survey(), "answer").startsWith("answered"));
    }
}
