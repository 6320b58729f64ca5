/*
 * Tests how the welcome screen handles a stored share link. The link's parameters are written into
 * secure preferences under fingerprint_response before the screen is built; the screen then signs
 * the guest in against the local club server, refuses an unknown link, or skips sign-in when a
 * golfer id is already stored. The first test continues into the profile screen and checks that
 * completing the profile updates both the preferences and the server's member record. A last test
 * checks the sign-in button colour when the configured login text colour contains spaces.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.SecurePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import clubserver.ClubServer;
import clubserver.Json;

/** Sign-in from a shared club link, whose parameters LauncherActivity stores. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values put here are what the screens under test read, and what the screens store is read
     * back here for the assertions.
     */
    private final SecurePreferences prefs = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

    @Before
    public void setUp() {
        Club.server();
    }

    /** Stores the link's parameters the way LauncherActivity's link callback does. */
    private void storeLink(String browserHash) throws Exception {
        String url = "https://links.club.test/share/club-pat";
        JSONObject params = new JSONObject().put("~referring_link", url).put("+clicked_branch_link", true)
                .put("browser_hash", browserHash).put("deep_link_url", url)
                .put("golfer_id", 0).put("host_golfer_id", 42).put("match_type", "SHARE_THIS_CLUB");
        // Stored as a JSON string; the profile step later removes it, as the first test asserts.
        prefs.put("fingerprint_response", params.toString());
    }

    @Test
    public void sharedClubLinkSignsInAndTheGuestCompletesTheProfile() throws Exception {
        storeLink("bh-5c21e9");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Sign-in runs asynchronously, and the screen finishes after starting the main screen.
        Club.await(welcome::isFinishing);
        assertEquals(GolferMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The golfer id the app stored is looked up among the server's members, and the salt
        // stored locally must equal that member's salt.
        String guestId = prefs.getString("golfer_id");
        JsonObject guest = Json.find(ClubServer.start().store().area("account").getAsJsonArray("members"), "golfer_id", guestId);
        assertEquals(Json.str(guest, "salt"), prefs.getString("salt"));

        // GolferMainActivity opens the profile for a SHARE_THIS_CLUB link.
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("profile_view_mode_key", ProfileViewMode.SHARE_CLUB_LOGIN);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Preferences hold strings, so the flag is compared with "true"; it shows that the profile
        // screen has entered share-login mode.
        Club.await(() -> "true".equals(prefs.getString("needsProfileSave")));
        assertNull(prefs.getString("fingerprint_response"));
        ((EditText) profile.findViewById(R.id.profile_first_name)).setText("Robin");
        ((EditText) profile.findViewById(R.id.profile_last_name)).setText("Guest");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("robin.guest@club.test");
        ((EditText) profile.findViewById(R.id.profile_password)).setText("chip4");
        ((EditText) profile.findViewById(R.id.profile_confirm_password)).setText("chip4");
        // The toolbar's right item saves the profile, and the screen finishes once the save has
        // gone through.
        profile.findViewById(R.id.toolbar_right_item).performClick();
        Club.await(profile::isFinishing);

        assertEquals("false", prefs.getString("needsProfileSave"));
        // guest is not fetched again, so these checks rely on it being the record that the server
        // updates.
        assertEquals(false, guest.get("needs_profile_save").getAsBoolean());
        assertEquals("robin.guest@club.test", Json.str(guest, "email"));
    }

    @Test
    public void unknownSharedLinkIsRefused() throws Exception {
        storeLink("bh-forged");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The refusal is reported only as a toast: no golfer id is stored, and the screen stays
        // open.
        Club.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, that share mobile link isn't valid.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("golfer_id"));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void aSignedInMemberGoesStraightToTheMainScreenWithoutSigningInAgain() throws Exception {
        storeLink("bh-5c21e9");
        // With a golfer id already stored, the link is not used to sign in.
        prefs.put("golfer_id", "42");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(GolferMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Exactly one screen is started and no dialog is shown, so nothing else runs on the way to
        // the main screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLoginTextColourWithSpacesLeavesTheButtonsWhite() throws Exception {
        // The colour is given as numbers separated by commas and spaces; such a value leaves the
        // sign-in text white. The config is set before the screen is built so that the screen
        // reads it on creation.
        ApplicationPS.getInstance().experienceConfig = new JSONObject().put("PacesetterCustomFontDetails",
                new JSONObject().put("welcome", new JSONObject().put("logintextcolor", "255, 128, 0")));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(Color.WHITE, ((Button) welcome.findViewById(R.id.sign_in)).getCurrentTextColor());
    }
}
