/*
 * Exercises ProfileActivity in the four modes passed as the "profile_view_mode_key" extra: account
 * creation, profile update, password change and directory settings. Each test checks the outcome
 * in the server's account members and in secure preferences. Fields are filled with type() and
 * saved with save(), which presses the toolbar's right item. Validation errors appear
 * synchronously in the error text view, while a successful save is awaited through isFinishing.
 * openLoaded signs the seeded member in and waits for the loaded first name "Pat", so fields are
 * typed into only after the server's data has filled them.
 */
package com.tordeno.android.golfer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.WelcomeActivity;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import clubserver.ClubServer;
import clubserver.Json;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Set by each test before text, type or save run, since those helpers look up views in it.
     */
    private ProfileActivity profile;

    @Before
    public void setUp() {
        // Only resets the server. The create-account tests run without a sign-in, and openLoaded
        // signs in for itself.
        Club.server();
    }

    /**
     * Looks up a member by one field value in the server's account members. It reaches the running
     * server through ClubServer.start(), the same call Club.server() uses, so the class keeps no
     * server field.
     */
    private static JsonObject member(String field, Object value) {
        return Json.find(ClubServer.start().store().area("account").getAsJsonArray("members"), field, value);
    }

    /**
     * Opens secure preferences with the same file name and arguments as Club.signIn, so reads here
     * see what the app stored.
     */
    private static SecurePreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
    }

    /** Opens the signed-in member's profile in the mode and waits until it has loaded. */
    private void openLoaded(ProfileViewMode mode) {
        Club.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile_view_mode_key", mode);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Club.await(() -> "Pat".equals(text(R.id.profile_first_name)));
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) profile.findViewById(id)).setText(value);
    }

    private void save() {
        profile.findViewById(R.id.toolbar_right_item).performClick();
    }

    @Test
    public void createAccountFromWelcomeSignsTheNewMemberIn() {
        // Starts from the welcome screen, so the test also proves that its create-account button
        // opens ProfileActivity in CREATE_ACCOUNT mode. The profile is then built from the
        // recorded intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.create_account).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProfileViewMode.CREATE_ACCOUNT, intent.getSerializableExtra("profile_view_mode_key"));
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        type(R.id.profile_first_name, "Sam");
        type(R.id.profile_last_name, "Newman");
        type(R.id.profile_email, "sam.newman@club.test");
        type(R.id.profile_password, "greens5");
        type(R.id.profile_confirm_password, "greens5");
        save();
        // On a successful save the activity finishes itself, and the next activity it started is
        // the main screen.
        Club.await(profile::isFinishing);

        assertEquals(GolferMainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        JsonObject created = member("email", "sam.newman@club.test");
        // The new member's golfer_id and salt land under the same keys that Club.signIn writes,
        // which is what makes the new member signed in.
        assertEquals(Json.str(created, "golfer_id"), prefs().getString("golfer_id"));
        assertEquals(Json.str(created, "salt"), prefs().getString("salt"));
        assertEquals("greens5", Json.str(created, "password"));
    }

    @Test
    public void createAccountRefusesMismatchedPasswordsAndATakenEmail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.putExtra("profile_view_mode_key", ProfileViewMode.CREATE_ACCOUNT);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        type(R.id.profile_first_name, "Pat");
        type(R.id.profile_last_name, "Again");
        type(R.id.profile_email, Club.EMAIL);
        type(R.id.profile_password, "one1");
        type(R.id.profile_confirm_password, "two2");
        save();
        // A password mismatch is reported before any request is made, so no await is needed here.
        assertEquals("The passwords do not match.", text(R.id.profile_error_textview));

        type(R.id.profile_confirm_password, "one1");
        save();
        // With matching passwords the request goes out, and the server refuses Club.EMAIL because
        // a member already has it.
        Club.await(() -> text(R.id.profile_error_textview).contains("already belongs"));
        assertFalse(profile.isFinishing());
        // The count stays at the seeded two, so the refused request added no member.
        assertEquals(2, ClubServer.start().store().area("account").getAsJsonArray("members").size());
    }

    @Test
    public void editProfileSavesTheChangedDetailsButNotAnEmptyName() {
        openLoaded(ProfileViewMode.PROFILE_UPDATE);
        assertEquals(Club.EMAIL, text(R.id.profile_email));
        // A single space is refused like an empty name, so the check looks at the trimmed text.
        type(R.id.profile_last_name, " ");
        save();
        assertEquals("The last name field is required.", text(R.id.profile_error_textview));

        type(R.id.profile_last_name, "Member-Smith");
        type(R.id.profile_phone, "480-555-0199");
        save();
        Club.await(profile::isFinishing);

        // Golfer 42 is the seeded member that openLoaded signed in.
        JsonObject pat = member("golfer_id", 42);
        assertEquals("Member-Smith", Json.str(pat, "last_name"));
        assertEquals("480-555-0199", Json.str(pat, "phone"));
    }

    @Test
    public void changePasswordSetsTheNewPassword() {
        openLoaded(ProfileViewMode.CHANGE_PASSWORD);
        type(R.id.profile_password, "birdie11");
        type(R.id.profile_confirm_password, "birdie11");
        save();
        Club.await(profile::isFinishing);
        assertEquals("birdie11", Json.str(member("golfer_id", 42), "password"));
    }

    @Test
    public void directorySettingsAreSaved() {
        openLoaded(ProfileViewMode.DIRECTORY_SETTING);
        SwitchCompat sharePhone = profile.findViewById(R.id.profile_share_phone);
        // The seeded member starts out listed in the directory.
        assertEquals(true, ((SwitchCompat) profile.findViewById(R.id.profile_in_directory)).isChecked());
        sharePhone.setChecked(true);
        ((SwitchCompat) profile.findViewById(R.id.profile_share_email)).setChecked(false);
        save();
        Club.await(profile::isFinishing);

        JsonObject pat = member("golfer_id", 42);
        assertEquals(true, pat.get("directory_share_phone").getAsBoolean());
        assertEquals(false, pat.get("directory_share_email").getAsBoolean());
        // After a successful directory save, no "needsProfileSave" flag is left in secure
        // preferences.
        assertNull(prefs().getString("needsProfileSave"));
    }
}
