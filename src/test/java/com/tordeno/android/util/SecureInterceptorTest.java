/*
 * Tests the signing of requests made after sign-in. The first test sends a member-state request
 * through Common's Retrofit client using the salt stored at sign-in, and expects a 200 response
 * with the member's data. The second overwrites that salt, so the server refuses the profile
 * screen's signed request. It then confirms the dialog this brings up, and expects the stored
 * golfer_id to be cleared and WelcomeActivity to be started.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tordeno.android.golfer.DialogView;
import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.WelcomeActivity;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** Requests after sign-in are signed with the member's salt; a refused signature signs the member out. */
@RunWith(RobolectricTestRunner.class)
public class SecureInterceptorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file name and key that the signed-in state is stored under, so
     * the test can replace the salt and later read golfer_id.
     */
    private final SecurePreferences prefs = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(context);
    }

    @Test
    public void signedRequestIsAcceptedWithTheStoredSalt() throws Exception {
        // The request is signed by the client's interceptor; "Pat" is the first name the club
        // server holds for Club.MEMBER_ID.
        Response<MemberState> response = Common.getRetrofit(context).create(MemberService.class).loadMemberState(Club.MEMBER_ID).execute();
        assertEquals(200, response.code());
        assertEquals("Pat", response.body().firstName);
    }

    @Test
    public void refusedSignatureSignsTheMemberOutToWelcome() {
        // An outdated salt makes the signature fail on the server side.
        prefs.put("salt", "an-old-salt");
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("profile_view_mode_key", ProfileViewMode.PROFILE_UPDATE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        // The profile screen loads on its own, and the refused signature shows up as the fragment
        // tagged "dialog_view"; the test waits for it to appear.
        Club.await(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog_view") != null);
        DialogView dialog = (DialogView) profile.getSupportFragmentManager().findFragmentByTag("dialog_view");
        // Confirming the dialog signs the member out: golfer_id is removed and WelcomeActivity is
        // the next activity started.
        dialog.getView().findViewById(R.id.dialog_positive_button).performClick();

        assertNull(prefs.getString("golfer_id"));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
