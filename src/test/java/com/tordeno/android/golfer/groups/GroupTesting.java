package com.tordeno.android.golfer.groups;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.support.Club;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import clubserver.ClubServer;

/** Shared steps of the group, member-list and WATC tests: the server's data and started screens. */
final class GroupTesting {
    private GroupTesting() {
    }

    static JsonObject area(String name) {
        return ClubServer.start().store().area(name);
    }

    static JsonObject group(int id) {
        for (JsonElement e : area("groups").getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("socialGroupId").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The member's entry in the group on the server, or null. */
    static JsonObject membership(int groupId, int golferId) {
        JsonObject group = group(groupId);
        if (group == null) return null;
        for (JsonElement e : group.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("golferId").getAsInt() == golferId) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray messages() {
        return area("groups").getAsJsonArray("messages");
    }

    /** Waits until the activity starts a screen of the given class for a result (others are skipped). */
    static ShadowActivity.IntentForResult awaitStartedForResult(Activity from, Class<?> screen) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Club.await(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadow.getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the activity starts a screen of the given class and returns its intent (others are skipped). */
    static Intent awaitStarted(Activity from, Class<?> screen) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        Intent[] found = new Intent[1];
        Club.await(() -> {
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
