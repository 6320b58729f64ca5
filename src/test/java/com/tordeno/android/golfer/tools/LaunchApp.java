/*
 * Runs the app under Robolectric as a launcher would. It builds the manifest's launch activity;
 * then, up to launcher.follow times (default 2), it lets 1.5 s of main-looper time pass and builds
 * whatever activity the current one started, stopping early when none was started. An optional
 * launcher.click id name is clicked on the final screen. That screen's view tree is printed by
 * dump and drawn into an ARGB_8888 bitmap, which is written as a PNG to launcher.screenshot
 * (default target/launcher.png). The NATIVE graphics mode lets draw render real pixels.
 */
package com.tordeno.android.golfer.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordeno.android.golfer.support.Club;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a launcher would, with the club's server stand-in that {@link AppLauncher}
 * started running (it is kept, so that the app's first requests reach it): the
 * Application from the manifest, then the MAIN/LAUNCHER activity; after its 1.5 s splash, the
 * screens it opens, in turn (-Dlauncher.follow=N screens at most). -Dlauncher.signedin=true stores
 * the seeded member's sign-in first. Prints each screen's view tree and writes a PNG of the last.
 * Not a test (surefire does not pick up this name); run it through {@link AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sign-in has to be stored before the first activity starts, since that activity may
        // read it at once.
        if (Boolean.getBoolean("launcher.signedin")) {
            Club.signIn(context);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the manifest declares no MAIN/LAUNCHER activity.
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        System.out.println("Application: " + context.getClass().getName());
        Activity activity = start(intent);
        int follow = Integer.getInteger("launcher.follow", 2);
        for (int i = 0; i < follow; i++) {
            // Gives the splash its 1.5 s so that it starts the next screen.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // Stops at the first screen that started nothing, or that started an intent without a
            // component, since start() needs a class name.
            if (next == null || next.getComponent() == null) break;
            activity = start(next);
        }
        // An always-true condition makes await idle the main looper once, so work that is still
        // queued runs before the screen is read.
        Club.await(() -> true);

        String click = System.getProperty("launcher.click");
        if (click != null && !click.isEmpty()) {
            // The property holds a resource entry name, which is resolved to an id in the app's
            // package.
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        dump(root, 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launcher.screenshot", "target/launcher.png"));
        // Creates the parent directories first; a relative path resolves against the working
        // directory.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Prints one line per view, indented two spaces per depth, then recurses into the children.
     * For example, a visible TextView at depth 2 with id title prints as four spaces, its class
     * name, " #title [0,0 100x40]" and its text in quotes.
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not in the resources, such as
                // generated ids. The hex form is printed instead, for example " #0x7f0a0012".
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            // A view that is not visible is either GONE or INVISIBLE, so the else branch covers
            // INVISIBLE.
            line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
