/*
 * Checks that every action configured for the signed-in club leads somewhere: either
 * LauncherFactory.intentFor returns an Intent, or the action is one of the IN_PLACE actions that
 * do their work without opening a screen. The entries come from the home screen, one level of
 * sub-entries under it, and the side menu. A second test checks what a screen Intent carries: the
 * title with its bracket tags removed, a relative URL resolved against the test server, and the
 * flag argument.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every entry of the club's home screen and side menu leads somewhere. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFactoryTest {
    /** The actions that act in place rather than open a screen of their own. */
    private static final List<String> IN_PLACE = Arrays.asList("conditions", "vendorratings", "socialgroupsnewmessage",
            "clientprompt", "promptannoyatron", "allowlocation", "allowpush", "unlockdoor", "signout", "weather",
            "configurablemessage", "foodandbeverage");

    @Test
    public void everyConfiguredEntryOpensAScreenOrActsInPlace() {
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<ExecutableAction> entries = new ArrayList<>();
        // Sub-entries are added next to their parent, so entries that appear only under a home
        // item are checked too.
        for (ExecutableAction a : ApplicationPS.getInstance().getHomeDetails()) {
            entries.add(a);
            if (a.getSubDetails() != null) entries.addAll(a.getSubDetails());
        }
        entries.addAll(ApplicationPS.getInstance().getMainMenuDetails());
        // Guards against an empty or unloaded configuration, which would let the loop below pass
        // without checking anything.
        assertTrue(entries.size() > 20);
        for (ExecutableAction a : entries) {
            LauncherFactory launcher = LauncherFactory.CreateLauncher(host, null, false, a.getTitle(), a.getSubtitle(),
                    a.getAction(), a.getArgs().toArray(new String[0]));
            Intent intent = launcher.intentFor();
            // The action name is the assertion message, so a failure names the action that
            // produced no Intent.
            assertTrue(a.getAction(), intent != null || IN_PLACE.contains(a.getAction()));
        }
    }

    @Test
    public void aScreenGetsTheTitleWithoutTagsAndItsArguments() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = LauncherFactory.CreateLauncher(host, null, false, "Club Site [v:main][a:0]", "", "url",
                "/api/web/clubinfo.html", "true").intentFor();
        assertNotNull(intent);
        assertEquals("Club Site", intent.getStringExtra("title"));
        assertEquals("http://localhost:8765/api/web/clubinfo.html", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("signed", false));
    }
}
