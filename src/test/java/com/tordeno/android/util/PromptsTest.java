/*
 * Tests the prompts shown before an action runs and the repeating nags. Each test starts the club
 * server, signs in and builds a bare FragmentActivity to host the dialogs. The first test turns
 * notifications off, asks Common.processViewRequirements to meet the push requirement, and follows
 * the prompt's Allow button to the notification settings screen. The second parses a raw action
 * string and checks that the title's requirement tag is read and then stripped from the title. The
 * third configures and fires the nags, then checks the shown nag's countdown and that ignoring it
 * pushes its next showing past an hour from now.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.prompts.Annoyatron;
import com.tordeno.android.golfer.prompts.AnnoyatronManager;
import com.tordeno.android.golfer.prompts.AnnoyatronStore;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.golfer.GolferMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumSet;

/** Config prompts and what an action requires, and the repeating nags. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void anActionNeedingPushAsksForItWithTheConfiguredPrompt() {
        // With notifications disabled the push requirement is unmet, so a prompt must appear and
        // onRequirementsMet must not run.
        Shadows.shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        boolean[] launched = {false};
        // launched records whether the action would have gone ahead; the assert after the dialog
        // appears expects it to stay false.
        Common.processViewRequirements(activity, EnumSet.of(MenuItem.LaunchRequirements.PushNotifications), new Common.RequirementsMetListener() {
            @Override
            public void onRequirementsMet() {
                launched[0] = true;
            }

            @Override
            public void onRequirementsNotMet() {
            }
        });
        Club.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(launched[0]);
        assertEquals("Notifications", ((TextView) prompt.findViewById(R.id.title_text_view)).getText().toString());
        LinearLayout buttons = prompt.findViewById(R.id.buttons_linear_layout);
        Button allow = null;
        // Scans the button row for a Button whose text is "Allow"; if several match, the last one
        // found is used.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals("Allow")) {
                allow = (Button) buttons.getChildAt(i);
            }
        }
        assertNotNull(allow);
        allow.performClick();
        // Clicking Allow should start the system's per-app notification settings screen, not the
        // action itself.
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    @Test
    public void titleRequirementTagsAreReadAndNeverShown() throws Exception {
        // The action string is pipe-delimited: two RGB colours, the title with its tags, an empty
        // field, the action "whosatclub", and its argument; the "[r:push,location]" tag is
        // expected to produce every LaunchRequirements value.
        MenuItem item = MenuItem.CreateFromExecutableAction(new com.tordeno.android.golfer.entities.ExecutableAction(
                "0,0,0|255,255,255|Who's here [r:push,location][v:main]||whosatclub|CLUBHOUSE"));
        assertEquals(EnumSet.allOf(MenuItem.LaunchRequirements.class), item.getLaunchRequirements());
        assertEquals("Who's here", MenuItem.stripAttributes(item.getTitle()));
    }

    @Test
    public void aNagShowsEveryIntervalLaunchesAndIgnoringQuietsIt() {
        // Gives GolferMainActivity a SecurePreferences instance before the nag code runs.
        GolferMainActivity.preferences = new SecurePreferences(activity, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // Sets the member's groups as a pipe-delimited string before the nags are configured.
        com.tordeno.android.location.ApplicationPS.getInstance().setCurrentGolferGroups("|default|main|");
        AnnoyatronManager.configure(activity);
        AnnoyatronManager.annoy(activity);
        Club.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog nag = ShadowDialog.getLatestDialog();
        assertEquals("Your Photo", ((TextView) nag.findViewById(R.id.dialog_title)).getText().toString());
        // Once the nag is shown, its counter is reset to 2, so it is due again only after two more
        // launches.
        assertEquals(2, AnnoyatronStore.fetch("profilephoto").activationsUntilNextAlert);

        // The negative button ignores the nag; it then goes inactive, with ignoredUntil, in epoch
        // seconds, set more than 3000 seconds past the current time.
        nag.findViewById(R.id.dialog_negative_button).performClick();
        Club.await(() -> !AnnoyatronStore.fetch("profilephoto").isActive());
        Annoyatron record = AnnoyatronStore.fetch("profilephoto");
        assertTrue(record.ignoredUntil > System.currentTimeMillis() / 1000 + 3000);
    }
}
