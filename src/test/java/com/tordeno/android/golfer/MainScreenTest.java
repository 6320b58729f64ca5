/*
 * Drives the main screen end to end under Robolectric against the club server that Club.server()
 * provides, with a member signed in before each test. setUp grants the runtime permissions the
 * screen's actions may check and puts the member in the groups "default" and "main", which the
 * title-tag test and the configured menus depend on. start() builds the activity through its
 * lifecycle, and the three static helpers search its view tree depth-first, so tests find controls
 * by their shown text rather than by id. Each test then checks one path: a home button, the
 * profile redirect, title tags, the side menu, remote config, debug mode, the version check and
 * app info reporting.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.calendar.CalendarActivity;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import clubserver.ClubServer;

/** The main screen: home buttons and their tags, the side menu, the launcher actions, the remote config. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Application under test, also the owner of the shared preferences that several tests read
     * back.
     */
    private Application app;
    /**
     * Club server whose stored JSON areas tests edit before start(), so that the app fetches the
     * changed data.
     */
    private ClubServer server;

    @Before
    public void setUp() {
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // Granted up front so that the screen's actions that check these permissions find them
        // already held.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Pipe-delimited group list. With "main" in it and "board" absent, "[v:main]" entries show
        // and "[v:board]" ones do not, as titleTagsDecideWhoSeesAnEntryAndWhen asserts.
        ApplicationPS.getInstance().setCurrentGolferGroups("|default|main|");
    }

    private GolferMainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so the home layout
        // exists when this returns.
        GolferMainActivity main = Robolectric.buildActivity(GolferMainActivity.class).setup().get();
        Club.await(() -> true);
        return main;
    }

    /**
     * Collects every Button in the subtree in pre-order, starting with the root when it is itself
     * a Button. A ViewGroup that is also a Button is both added and descended into.
     */
    private static List<Button> buttons(View root) {
        List<Button> out = new ArrayList<>();
        if (root instanceof Button) out.add((Button) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(buttons(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first SlidingMenu met in a pre-order walk, or null when the subtree holds none.
     * Callers search from the decor view, so a menu attached outside the content layout is still
     * found.
     */
    private static com.jeremyfeinstein.slidingmenu.lib.SlidingMenu slidingMenu(View root) {
        if (root instanceof com.jeremyfeinstein.slidingmenu.lib.SlidingMenu) return (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                com.jeremyfeinstein.slidingmenu.lib.SlidingMenu m = slidingMenu(((ViewGroup) root).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the shown text. The first match in pre-order wins, and null
     * means no button has that text; tests assert on that or poll for it.
     */
    private static Button button(View root, String text) {
        for (Button b : buttons(root)) if (b.getText().toString().equals(text)) return b;
        return null;
    }

    @Test
    public void homeButtonOpensItsScreenWithTheConfiguredExtras() {
        GolferMainActivity main = start();
        Button clubInfo = button(main.findViewById(R.id.activity_golfer_main_layout), "Club Info");
        assertNotNull(clubInfo);
        clubInfo.performClick();
        // an array entry opens the chooser; its "Club Calendar" entry opens the calendar
        android.app.AlertDialog chooser = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        // Position 0 is the item clicked, so the entry order in the config decides which screen
        // the assertions below see.
        Shadows.shadowOf(chooser).clickOnItem(0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        // Both extras come from the configured entry: the calendar id "main" and the chooser
        // item's own title.
        assertEquals("main", next.getStringExtra("calendar_id"));
        assertEquals("Club Calendar", next.getStringExtra("title"));
    }

    @Test
    public void aProfileThatMustBeSavedOpensFirst() {
        // A "true" stored under "needsProfileSave" in the encrypted preferences before start makes
        // the profile screen the first activity the main screen starts.
        new com.tordeno.android.util.SecurePreferences(app, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true)
                .put("needsProfileSave", "true");
        GolferMainActivity main = start();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.tordeno.android.golfer.profile.ProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void titleTagsDecideWhoSeesAnEntryAndWhen() {
        // Tags in square brackets inside a title drive both checks. In "v:", a plain name needs
        // the member in that group, "!" negates it, and "+" requires every named group, so
        // "main+board" fails because the member is not in "board".
        assertTrue(Common.hasViewPermission("Golf [v:main]"));
        assertFalse(Common.hasViewPermission("Board [v:board]"));
        assertTrue(Common.hasViewPermission("Not board [v:!board]"));
        assertFalse(Common.hasViewPermission("Both [v:main+board]"));
        // The "a:" and "d:" tags hold Unix seconds, so the milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // "a:" sets when an entry becomes active and "d:" when it stops. An "a:" an hour ahead
        // (now + 3600) is not yet active, a "d:" an hour past is over, and a pair around now is
        // active.
        assertFalse(Common.isMenuItemActive("Soon [a:" + (now + 3600) + "]"));
        assertFalse(Common.isMenuItemActive("Over [d:" + (now - 3600) + "]"));
        assertTrue(Common.isMenuItemActive("Now [a:" + (now - 3600) + "][d:" + (now + 3600) + "]"));
    }

    @Test
    public void sideMenuListsTheConfiguredEntriesAndClosesOnHideMenu() {
        GolferMainActivity main = start();
        // showMenu is called directly, with the menu button passed as its view argument.
        main.showMenu(main.findViewById(R.id.golfer_main_show_menu));
        View decor = main.getWindow().getDecorView();
        com.jeremyfeinstein.slidingmenu.lib.SlidingMenu menu = slidingMenu(decor);
        assertTrue(menu.isMenuShowing());
        Button notifications = button(decor, "Notifications");
        assertNotNull(notifications);
        assertNotNull(button(decor, "Who's at the Club"));
        notifications.performClick();
        // The entry is expected to close the menu, which may finish after the click returns, so
        // the test polls for the closed state before it reads the started intent.
        Club.await(() -> !menu.isMenuShowing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.tordeno.android.golfer.notification.NotificationsActivity", next.getComponent().getClassName());
    }

    @Test
    public void remoteConfigReplacesTheCachedOneAndRebuildsTheMenu() {
        // The server's "prod" config is edited before start, so the app's first config fetch
        // already includes the new entry.
        JsonObject prod = server.store().area("config").getAsJsonObject("prod");
        JsonArray menu = prod.getAsJsonObject("PacesetterMainMenuDetails").getAsJsonArray("default");
        // One menu row as pipe-separated fields: two comma triples, the title "Pro Shop", an empty
        // field made by the "|" + "|" join, the action type "url" and its path.
        menu.add("46,125,50|255,255,255|Pro Shop|" + "|url|/api/web/proshop.html");
        GolferMainActivity main = start();
        // The test first waits for the app to flag the remote config, then for the rebuilt menu to
        // show the new button.
        Club.await(() -> ApplicationPS.getInstance().isRemoteConfig);
        Club.await(() -> button(main.getWindow().getDecorView(), "Pro Shop") != null);
        // The fetched config is also cached as JSON text in "mypreferences" under
        // "local_app_config", and this substring check reads that cache.
        assertTrue(app.getSharedPreferences("mypreferences", 0).getString("local_app_config", "").contains("Pro Shop"));
    }

    @Test
    public void debugModeSwitchesToTheTestConfig() {
        GolferMainActivity main = start();
        Club.await(() -> ApplicationPS.getInstance().isRemoteConfig);
        // Turning debug mode on is expected to load the test config, whose "ClientName" is "Golfer
        // (test)". The flag itself is kept under "debug_mode_on".
        Common.toggleDebugMode(main);
        Club.await(() -> "Golfer (test)".equals(ApplicationPS.getInstance().getStringJ("ClientName", R.string.client_name)));
        assertTrue(app.getSharedPreferences("mypreferences", 0).getBoolean("debug_mode_on", false));
        // Flipped back so that the test ends with debug mode off.
        Common.toggleDebugMode(main);
    }

    @Test
    public void versionCheckOffersTheUpdateWhenTheServerHasANewerOne() {
        // The server's latest Android version is set to 2.0.0, which the test expects to be newer
        // than the installed app, so start should raise the update dialog checked below.
        server.store().area("account").getAsJsonObject("latest_version").getAsJsonObject("android").addProperty("version", "2.0.0");
        GolferMainActivity main = start();
        Club.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString().contains("newer version"));
    }

    @Test
    public void appInfoIsReportedAtMostOnceADay() {
        start();
        // Member 42 is the signed-in member's record on the server, and each report the server
        // keeps is expected in its "app_info" array.
        JsonObject member = clubserver.Json.find(server.store().area("account").getAsJsonArray("members"), "golfer_id", "42");
        Club.await(() -> member.has("app_info"));
        int reports = member.getAsJsonArray("app_info").size();
        // A second report on the same day must be skipped, so the count taken after the first
        // report must not change.
        com.tordeno.android.golfer.resource.models.AppInfo.sendReportConditionally(app);
        Club.await(() -> true);
        assertEquals(reports, member.getAsJsonArray("app_info").size());
    }
}
