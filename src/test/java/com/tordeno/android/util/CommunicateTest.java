/*
 * Tests Communicate's messages to club staff against the server's "communicate" store, with a bare
 * FragmentActivity hosting its dialogs. spec builds the entry array that sendMessage reads,
 * varying the message type and the staff group. Quick messages send the fixed text; simple ones
 * first ask for it; when no one is on duty, the unavailable text is shown instead. The feedback
 * test checks that a form signed with the wrong salt leaves no message and that the right salt
 * stores the text, the picture and the extra data.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import clubserver.ClubServer;

/** Messages to the club's staff: availability first, then the message; the signed multipart form. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateTest {
    private ClubServer server;
    private FragmentActivity host;
    private JsonArray messages;

    @Before
    public void setUp() {
        server = Club.server();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Club.signIn(host);
        messages = server.store().area("communicate").getAsJsonArray("messages");
    }

    /** A menu entry's spec: title|subtitle|configurablemessage|type|with|prompt|unavailable|subject|message|reply title|reply. */
    private static String[] spec(String type, String with) {
        // Splitting with limit -1 keeps every empty field, giving 11 entries with an empty
        // subtitle at index 1. Type and with land at indexes 3 and 4, the unavailable text at 6,
        // the message at 8 and the reply at 10.
        return ("Ask the Shop||configurablemessage|" + type + "|" + with + "|Message the shop|The shop is closed now."
                + "|Cart request|Please bring my cart|Thanks|On its way.").split("\\|", -1);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void quickMessageGoesToStaffOnDutyAndIsConfirmed() {
        Communicate.sendMessage(spec("quick", "proshop"), host);
        // Both the stored message and the reply dialog are awaited before either is read.
        Club.await(() -> messages.size() == 1 && ShadowDialog.getLatestDialog() != null);
        JsonObject sent = messages.get(0).getAsJsonObject();
        assertEquals("42", sent.get("golfer_id").getAsString());
        assertEquals("proshop", sent.get("with").getAsString());
        assertEquals("Please bring my cart", sent.get("message").getAsString());
        assertEquals("On its way.", dialogMessage());
    }

    @Test
    public void simpleMessageAsksForTheTextAndNothingIsSentWhenNoOneIsOnDuty() {
        // No one is on duty for "kitchen", so the unavailable text is shown; no message is stored,
        // as the single message found later shows.
        Communicate.sendMessage(spec("simple", "kitchen"), host);
        Club.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The shop is closed now.", dialogMessage());

        Communicate.sendMessage(spec("simple", "proshop"), host);
        // For "proshop", a simple message opens an alert whose view is a text field; the typed
        // text, not the spec's message, is what gets stored.
        Club.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(ask).getView()).setText("Two waters at the 9th, please");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Club.await(() -> messages.size() == 1);
        assertEquals("Two waters at the 9th, please", messages.get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void feedbackFormIsSignedAndCarriesItsPicture() throws Exception {
        // The picture is seven bytes long, the count the stored picture must report.
        File picture = new File(host.getCacheDir(), "cart.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        SecurePreferences prefs = new SecurePreferences(host, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // A wrong salt comes first so the server refuses that signature; the only message stored
        // afterwards must be the second one.
        prefs.put("salt", "not-the-members-salt");
        Communicate.sendFeedbackMessage("office", host, "Refused: signed with the wrong key", null, null);
        CountDownLatch refused = new CountDownLatch(1);
        // Queuing a countdown on AsyncTask's serial executor and waiting for it lets work queued
        // there earlier finish first, so the refused send is done before the salt is put back.
        AsyncTask.SERIAL_EXECUTOR.execute(refused::countDown);
        assertTrue(refused.await(10, TimeUnit.SECONDS));
        prefs.put("salt", Club.SALT);
        Communicate.sendFeedbackMessage("office", host, "Lovely round today", picture, Collections.singletonMap("rating", 5));
        Club.await(() -> messages.size() == 1);
        JsonObject sent = messages.get(0).getAsJsonObject();
        assertEquals("Lovely round today", sent.get("message").getAsString());
        // No subject is passed, so sendFeedbackMessage supplies it; the map's rating comes back
        // under "data".
        assertEquals("Feedback Message", sent.get("subject").getAsString());
        assertEquals(7, sent.getAsJsonObject("picture").get("bytes").getAsInt());
        assertEquals(5, sent.getAsJsonObject("data").get("rating").getAsInt());
        assertTrue(sent.getAsJsonObject("picture").get("filename").getAsString().endsWith("cart.jpg"));
    }
}
