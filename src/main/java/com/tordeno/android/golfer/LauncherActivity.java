/*
 * Shows a splash layout and, 1.5 seconds after creation, replaces itself with WelcomeActivity
 * using a fade transition. While it is visible and Branch is enabled in ApplicationPS, it starts a
 * Branch session in onStart with the launching intent's data, and restarts it in onNewIntent. Both
 * paths use the same listener. After a successful session that carries a referring link, the
 * listener stores the referring parameters as JSON in SecurePreferences under
 * "fingerprint_response" and sends a local NEW_FINGERPRINT_MATCH broadcast.
 */
package com.tordeno.android.golfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonSyntaxException;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.SecurePreferences;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Action of the local broadcast sent after the referring parameters are stored; receivers must
     * register for it through LocalBroadcastManager to hear it.
     */
    public final static String NEW_FINGERPRINT_MATCH = "newFingerprintMatch";
    private static final String TAG = "LauncherActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // A Handler built with no looper argument posts to the current thread's looper, here the
        // main thread, so the transition runs on the UI thread 1500 ms later. Finishing removes
        // the launcher, so Back does not return to the splash.
        new Handler().postDelayed(() -> {
            Intent myIntent = new Intent(LauncherActivity.this, WelcomeActivity.class);
            LauncherActivity.this.startActivity(myIntent);
            LauncherActivity.this.overridePendingTransition(R.anim.com_mixpanel_android_fade_in, R.anim.com_mixpanel_android_fade_out);
            LauncherActivity.this.finish();
        }, 1500);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ApplicationPS.sharedInstance.enableBranch()) {
            Branch.BranchReferralInitListener branchReferralInitListener = branchReferralInitListener();
            // The intent's data URI is passed when an intent exists, and null otherwise.
            Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ApplicationPS.sharedInstance.enableBranch()) {
            Branch.BranchReferralInitListener branchReferralInitListener = branchReferralInitListener();
            // Re-initialises the running session with the same listener; unlike onStart, no data
            // URI is passed.
            Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
        }
    }

    private Branch.BranchReferralInitListener branchReferralInitListener() {
        return new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Store the referring link parameters and notify listeners of the new match
                if (error == null) {
                    // Parameters without "~referring_link" are ignored, so nothing is stored or
                    // broadcast for them.
                    if (referringParams.has("~referring_link")) {
                        try {
                            SecurePreferences preferences = new SecurePreferences(LauncherActivity.this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                            preferences.put("fingerprint_response", referringParams.toString());
                            Intent intent = new Intent(LauncherActivity.NEW_FINGERPRINT_MATCH);
                            LocalBroadcastManager.getInstance(LauncherActivity.this).sendBroadcast(intent);
                        } catch (JsonSyntaxException e) {
                            Log.d(LauncherActivity.TAG, e.getMessage());
                        }
                    }
                }
            }
        };
    }
}
