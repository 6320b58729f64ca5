/*
 * Covers a guest claiming a mobile key that a member shared by link. setUp stores a link response
 * as "fingerprint_response" in secure preferences, and the main screen, once built, starts
 * MobileKeyGuestCredentialsActivity; the test builds that activity from the recorded intent.
 * submit fills in the guest's names and presses submit. Outcomes are read from the server's
 * mobilekeys keys, found by key_id, and from the share found by the response's browser_hash, as
 * well as from MobileKey.getSavedKey.
 */
package com.tordeno.android.golfer.sharemobilekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.SecurePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import clubserver.ClubServer;
import clubserver.Json;

/** A guest claims a mobile key a member shared by link. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeyGuestCredentialsActivityTest {
    /**
     * Installed as the device's Settings.Secure.ANDROID_ID in the first test, so the key fetch can
     * be checked against it.
     */
    private static final String PHONE = "5e1f0c2a9b7d4e31";
    private ClubServer server;
    private Application app;
    private SecurePreferences preferences;
    private MobileKeyGuestCredentialsActivity activity;

    @Before
    public void setUp() {
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // Same file name and arguments as Club.signIn, so this instance reads and writes the app's
        // values.
        preferences = new SecurePreferences(app, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // what the link service handed the app on start
        preferences.put("fingerprint_response", "{\"browser_hash\":\"bh-7f3a9c\",\"deep_link_url\":\"https://club.test/k\","
                + "\"golfer_id\":42,\"host_golfer_id\":43,\"match_type\":\"MOBILE_KEY\"}");
        GolferMainActivity main = Robolectric.buildActivity(GolferMainActivity.class).setup().get();
        // The main screen, finding the stored response, starts the guest screen. The test takes
        // that recorded intent rather than creating its own.
        Intent open = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(MobileKeyGuestCredentialsActivity.class, open).setup().get();
    }

    private JsonObject key(String id) {
        return Json.find(server.store().area("mobilekeys").getAsJsonArray("keys"), "key_id", id);
    }

    private JsonObject share() {
        return Json.find(server.store().area("mobilekeys").getAsJsonArray("shares"), "browser_hash", "bh-7f3a9c");
    }

    private void submit(String first, String last) {
        ((EditText) activity.findViewById(R.id.mkg_first_name_edittext)).setText(first);
        ((EditText) activity.findViewById(R.id.mkg_last_name_edittext)).setText(last);
        activity.findViewById(R.id.mkg_submit_button).performClick();
    }

    private String error() {
        return ((TextView) activity.findViewById(R.id.mkg_error_textview)).getText().toString();
    }

    @Test
    public void theGuestsNameClaimsTheKeyForThisPhone() throws Exception {
        // Set before submitting, so the claim is made with this phone's id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE);
        // A missing last name is refused on the screen, with no request made.
        submit("Sam", "");
        assertEquals(app.getString(R.string.mkg_name_required), error());

        submit("Sam", "Guest");
        Club.await(() -> MobileKey.getSavedKey(app) != null);
        // The claim saves the key locally, records golfer 42 as redeemer on the share, removes the
        // stored link response and hides the name form.
        assertEquals("SG-42-3|clubhouse-main", MobileKey.getSavedKey(app).keyData);
        assertEquals(42, share().get("redeemed_by").getAsInt());
        assertNull(preferences.getString("fingerprint_response"));
        assertEquals(View.GONE, activity.findViewById(R.id.mkg_first_name_edittext).getVisibility());

        // The main screen then fetches the key for this phone and keeps it (Salto doors; the guest has no key of her own).
        ApplicationPS.getInstance().experienceConfig = new JSONObject().put("PacesetterClientSalto", true);
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app); // as the app's start does
        // Revoking SK-42-1 on the server leaves the shared SG-42-3 as the key this member can be
        // given.
        key("SK-42-1").addProperty("revoked", true);
        Robolectric.buildActivity(GolferMainActivity.class).setup();
        // answered once the key is cleared or bound to the device id the fetch sends
        Club.await(() -> MobileKey.getSavedKey(app) == null || !Arrays.asList(null, PHONE).contains(Json.str(key("SG-42-3"), "device_id")));
        // Once the fetch has answered, the shared key is still the one saved on the phone.
        assertEquals("SG-42-3|clubhouse-main", MobileKey.getSavedKey(app).keyData);
    }

    @Test
    public void aLinkAlreadyClaimedIsRefused() {
        // The share is marked as redeemed by another golfer, 44, before the guest submits, so the
        // server refuses the claim.
        share().addProperty("redeemed_by", 44);
        submit("Sam", "Guest");
        Club.await(() -> activity.findViewById(R.id.mkg_error_textview).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.mkg_link_used), error());
        assertNull(MobileKey.getSavedKey(app));
    }
}
