/*
 * Holds the member profile returned by the appstate endpoint and caches it as JSON under
 * "member_state" in GolferMainActivity.preferences. get() reads that cache, and get(ctx, then)
 * returns the cached value or, when none exists, refreshes first while showing progress. refresh
 * fetches the state from the server. When the organization check allows it, refresh also updates
 * the group list. It then caches the state, records the refresh time in seconds and broadcasts
 * "ReloadMenu". refreshConditionally limits refreshes to one per 900 seconds, and refreshGroups
 * updates only the group list, patching the cached state when one exists.
 */
package com.tordeno.android.golfer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberState {

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    public String ghin;

    @SerializedName("membership_card_format")
    public String membershipCardFormat;

    @SerializedName("group_list")
    public String groupList;

    @SerializedName("organization_code")
    public String organizationCode;

    @SerializedName("avatar_path")
    public String avatarPath;

    @SerializedName("member_number")
    public String memberNumber;

    /**
     * Key under which the last successful refresh time is stored, as Unix seconds written as a
     * decimal string.
     */
    private static final String REFRESH_TIMER_KEY = "lastMemberStateRefreshTimestamp";

    /**
     * Store MemberState to SecurePreferences
     * @param memberState to be stored
     */
    private static void store(MemberState memberState) {
        // Any exception here is swallowed, including a null GolferMainActivity.preferences, so the
        // state is simply not cached.
        try {
            GolferMainActivity.preferences.put("member_state", new Gson().toJson(memberState));
        } catch (Exception ignored) {}
    }

    /**
     * True when no organization code is stored, or when both the stored and current codes pass
     * Common.isStringValid and are equal. For example, stored "ABC" with current "ABC" gives true,
     * and stored "ABC" with current "XYZ" gives false. A stored code that is non-null but not
     * valid also gives false.
     */
    private static boolean shouldUpdateGroups(SecurePreferences secPrefs) {
        return ((Common.isStringValid(secPrefs.getString("organization_code")) && Common.isStringValid(ApplicationPS.getInstance().currentOrganizationCode) && ApplicationPS.getInstance().currentOrganizationCode.equals(secPrefs.getString("organization_code"))) ||
                secPrefs.getString("organization_code") == null);
    }

    /**
     * Callback that carries the MemberState; get(ctx, then) sets the memberState field before
     * calling run.
     */
    public static abstract class MemberStateRunnable implements Runnable {
        public MemberState memberState = null;
    }

    /**
     * Get MemberState from exisiting stored values or after reloading
     * @param ctx of the caller; needed to show loading indicator on ProgressDialogActivity
     * @param then runnable to run after receiving MemberState; must derive from MemberState.MemberStateRunnable
     */
    public static void get(final Context ctx, final MemberStateRunnable then) {
        // then must be non-null, because its field is assigned before any null check.
        then.memberState = get();
        if (then.memberState == null) {
            if (ctx instanceof ProgressDialogActivity) {
                ((ProgressDialogActivity)ctx).startProgress("Loading...");
            }
            // refresh runs its Runnable on a response and on a network failure, so endProgress
            // and then.run() always happen.
            MemberState.refresh(ctx, new Runnable() {
                @Override
                public void run() {
                    if (ctx instanceof ProgressDialogActivity) {
                        ((ProgressDialogActivity) ctx).endProgress();
                    }
                    if (then != null) {
                        // Re-reads the cache after the refresh. If the request failed or returned
                        // no body, this can still be null, and then.run sees a null memberState.
                        then.memberState = MemberState.get();
                        then.run();
                    }
                }
            });
        } else if (then != null) {
            then.run();
        }
    }

    /**
     * Retrieve MemberState from SecurePreferences
     * @return MemberState object or null if not found
     */
    public static MemberState get() {
        String memberState = null;
        // Returns null when the preferences have not been set or the key is absent.
        if (GolferMainActivity.preferences != null && GolferMainActivity.preferences.containsKey("member_state")) {
            memberState = GolferMainActivity.preferences.getString("member_state");
        }
        // An empty stored string is treated the same as a missing one.
        if (memberState == null || memberState.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(memberState, MemberState.class);
    }

    /**
     * Reload MemberState from the server, store it and notify caller with Runnable
     * @param onComplete runnable - optional
     */
    public static void refresh(final Context ctx, final Runnable onComplete) {
        // Group list and timestamp go to this SecurePreferences instance, while the state itself
        // is stored through GolferMainActivity.preferences.
        final SecurePreferences secPrefs = new SecurePreferences(ctx, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        MemberService apiMemberState = Common.getRetrofit(ctx).create(MemberService.class);
        Call<MemberState> callMemberState = apiMemberState.loadMemberState(Common.getMemberID(ctx));
        callMemberState.enqueue(new Callback<MemberState>() {
            @Override
            public void onResponse(Call<MemberState> call, Response<MemberState> response) {
                // A null body, such as for an unsuccessful HTTP status, skips storing, the
                // timestamp and the broadcast, but onComplete still runs.
                if (response.body() != null) {
                    final MemberState state = response.body();
                    if (shouldUpdateGroups(secPrefs)) {
                        // The group list is stored even when null or invalid; only a valid list is
                        // pushed to ApplicationPS.
                        secPrefs.put("group_list", state.groupList);
                        if (Common.isStringValid(state.groupList)) {
                            ApplicationPS.getInstance().setCurrentGolferGroups(ctx, state.groupList);
                        }
                    }
                    MemberState.store(state);
                    // Seconds rather than milliseconds, matching the 900-second comparison in
                    // refreshConditionally.
                    long now = System.currentTimeMillis() / 1000L;
                    secPrefs.put(REFRESH_TIMER_KEY, Long.toString(now));
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("ReloadMenu"));
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onFailure(Call<MemberState> call, Throwable t) {
                // onComplete still runs on failure; nothing is stored.
                Log.e("MemberState", "failed to get member state", t);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * onComplete runs only when a response arrives. If the organization check fails, no request is
     * made, and on a network failure the empty onFailure does nothing, so onComplete never runs in
     * either case.
     */
    public static void refreshGroups(final Context ctx, final Runnable onComplete) {
        final SecurePreferences secPrefs = new SecurePreferences(ctx, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        if (shouldUpdateGroups(secPrefs)) {
            MemberService apiMemberGroups = Common.getRetrofit(ctx).create(MemberService.class);
            Call<HashMap<String, String>> callMemberGroups = apiMemberGroups.loadMemberGroups(Common.getMemberID(ctx));
            callMemberGroups.enqueue(new Callback<HashMap<String, String>>() {
                @Override
                public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                    if (response.body() != null) {
                        HashMap<String, String> hashMapGroups = response.body();
                        String groups = hashMapGroups.get("group_list");
                        secPrefs.put("group_list", groups);
                        if (Common.isStringValid(groups)) {
                            ApplicationPS.getInstance().setCurrentGolferGroups(ctx, groups);
                        }
                        // The cached state is patched only if one exists; without it, only the
                        // separate "group_list" entry is updated.
                        MemberState state = MemberState.get();
                        if (state != null) {
                            state.groupList = groups;
                            MemberState.store(state);
                        }
                    }
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Refresh MemberState only if it was not refreshed in the last 15 minutes and return true
     * if refreshing was taking place
     *
     * @param context of caller
     * @return true if refresh was done. false otherwise.
     */
    public static boolean refreshConditionally(Context context) {
        final SecurePreferences secPrefs = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // A missing timestamp becomes "0", so the first call always refreshes.
        String refreshTimestamp = secPrefs.containsKey(REFRESH_TIMER_KEY) ? GolferMainActivity.preferences.getString(REFRESH_TIMER_KEY) : "0";
        long sinceLast = Long.parseLong(refreshTimestamp);
        long now = System.currentTimeMillis() / 1000L;
        // Example: last refresh at 1000 and now at 1901 gives 1901 > 1900, so a refresh runs; at
        // exactly 1900 it does not.
        if (now > (sinceLast + 900L)) {
           // 15 minutes
            MemberState.refresh(context, null);
            return true;
        }
        return false;
    }

    private static void foo(Context context) {}
}
