package com.tordeno.android.golfer.support;

import android.content.Context;

import com.tordeno.android.util.SecurePreferences;

import org.robolectric.shadows.ShadowLooper;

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

    /** Runs the main looper until the condition holds (background calls answer in between). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
