/*
 * Exercises LoginActivity against the local club server: signing in from the welcome screen,
 * refusing empty or wrong credentials, and the forgot-password flow. open builds the activity from
 * a given intent, and fill types into the two fields and presses the login button. prefs reopens
 * the secure store where a successful sign-in leaves the member's details. The welcome test
 * depends on its order: login is built from the intent the welcome screen started, and that same
 * intent is fed back with the result so the welcome screen moves on to the main screen.
 */
package com.tordeno.android.golfer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        Club.server();
    }

    private void open(Intent intent) {
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * At sign-in the bottom field takes the password. After the forgot-password link it takes the
     * email the reset is sent to, as the last test shows.
     */
    private void fill(String top, String bottom) {
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(top);
        ((EditText) login.findViewById(R.id.login_bottom_edittext)).setText(bottom);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Opens the same named store on each call, so each read sees what the activity wrote during
     * sign-in.
     */
    private SecurePreferences prefs() {
        return new SecurePreferences(login, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
    }

    @Test
    public void signInFromWelcomeStoresTheMemberAndOpensTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.sign_in).performClick();
        // The welcome screen starts login for a result, and that intent is reused so the login
        // runs as the welcome screen launched it.
        Intent loginIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        open(loginIntent);

        fill(Club.EMAIL, Club.PASSWORD);
        Club.await(login::isFinishing);

        // Success means finishing with RESULT_OK and saving the member's id, salt, group list and
        // organization code in secure preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("42", prefs().getString("golfer_id"));
        assertEquals(Club.SALT, prefs().getString("salt"));
        assertEquals("|default|main|", prefs().getString("group_list"));
        assertEquals("main", prefs().getString("organization_code"));

        // Delivering RESULT_OK back to the welcome screen makes it start the main screen with
        // is_login set to true.
        shadowOf(welcome).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GolferMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(true, main.getBooleanExtra("is_login", false));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        open(new Intent());
        TextView error = login.findViewById(R.id.login_error_textview);

        // Each empty field gets its own message. One ends in a period and the other does not, so
        // the exact text is asserted.
        fill("", Club.PASSWORD);
        assertEquals("The username field is required.", error.getText().toString());
        fill(Club.EMAIL, "");
        assertEquals("The password field is required", error.getText().toString());

        // A wrong password has to make a round trip to the server before the error shows. The
        // activity stays open and no golfer_id is stored.
        fill(Club.EMAIL, "not-the-password");
        Club.await(() -> error.getText().toString().startsWith("Invalid credentials"));
        assertEquals(false, login.isFinishing());
        assertNull(prefs().getString("golfer_id"));
    }

    @Test
    public void forgotPasswordSendsTheResetAndConfirms() {
        open(new Intent());
        login.findViewById(R.id.login_forgot_password_textview).performClick();
        fill("pat", Club.EMAIL);

        // The confirmation appears as a fragment tagged dialog_view. Once it shows, the server's
        // password_resets list starts with the email that was typed.
        Club.await(() -> login.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        JsonArray resets = ClubServer.start().store().area("account").getAsJsonArray("password_resets");
        assertEquals(Club.EMAIL, resets.get(0).getAsString());
    }
}
