package com.tordeno.android.golfer.support;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordeno.android.util.SecurePreferences;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import clubserver.ClubServer;

/**
 * Shared test support: the club's server stand-in (stubs/club-server) and a signed-in member.
 * Tests call {@link #server()} (fresh seed data each time) and, where a job needs a member,
 * {@link #signIn(Context)} before starting a screen.
 */
public final class Club {
    /** The seeded member (stubs/club-server/seed/account.json). */
    public static final String MEMBER_ID = "42";
    public static final String EMAIL = "pat.member@club.test";
    public static final String PASSWORD = "fairway9";
    public static final String SALT = "s4lt-pat-42";

    private Club() {
    }

    /** Starts the stand-in once and puts its data back to the seed. */
    public static ClubServer server() {
        ClubServer s = ClubServer.start();
        ClubServer.reset();
        return s;
    }

    /** Stores the seeded member's sign-in as LoginActivity does after a successful login. */
    public static void signIn(Context context) {
        SecurePreferences p = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        p.put("golfer_id", MEMBER_ID);
        p.put("salt", SALT);
        p.put("group_list", "|default|main|");
        p.put("organization_code", "main");
    }

    /** Runs the main looper until the condition holds (background calls answer in between); a read that meets a change under way is asked again. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) return;
            } catch (ConcurrentModificationException e) {
                // the stand-in's request thread changed the data being read: not met yet, asked again next pass
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Windows whose layout requests frame() makes sure reach a layout pass (a test adds its screens, clears in setUp). */
    public static final List<View> WINDOWS = new ArrayList<>();

    /** Lets one frame pass (layout, list rows); always true. */
    public static boolean frame() {
        for (View w : WINDOWS) if (w.isLayoutRequested()) w.requestLayout();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** The text view under root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
