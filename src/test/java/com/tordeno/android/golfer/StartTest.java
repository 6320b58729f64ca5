/*
 * Tests the path from the launcher. The splash is built from the package's launch intent, the main
 * looper is advanced past the splash delay, and the activity the splash started is read back. With
 * no sign-in, the next screen is the welcome screen with its two buttons. After Club.signIn, the
 * welcome screen itself forwards to the main screen.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: the launcher's splash, then the welcome screen, or the main screen for a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() {
        Club.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper's clock by 1.5 s so that a delayed start posted by the splash gets
     * to run.
     */
    private Intent afterSplash() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return Shadows.shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOpensWelcomeWithItsTwoButtons() {
        // Confirms that Robolectric built the app's own application class from the manifest.
        assertTrue(context instanceof ApplicationPS);
        Intent next = afterSplash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.create_account).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.sign_in).getVisibility());
        assertTrue(welcome.findViewById(R.id.sign_in).hasOnClickListeners());
    }

    @Test
    public void signedInMemberGoesStraightToTheMainScreen() {
        Club.signIn(context);
        // The welcome screen is still built from the splash's intent, and the signed-in state
        // makes it start the main screen straight away.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, afterSplash()).setup().get();
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(GolferMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
