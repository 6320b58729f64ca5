/*
 * Shows why location is needed, with the client's name in the message. The allow button requests
 * the location permissions when fine location is missing, and otherwise opens the system location
 * settings. The prompt closes through done, which starts ApplicationPS's monitoring: after a
 * granted permission with location on, or on any resume while Common.isLocationEnabled holds. That
 * includes the first resume after onCreate, so the prompt closes at once when location is already
 * on.
 */
package com.tordeno.android.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;

/**
 * Explains why the screen that opened it needs location, and asks for it: the permission when it
 * is not granted, else the device's location settings. Once location is on, monitoring starts and
 * the prompt closes.
 */
public class LocationPromptActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 41;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, LocationPromptActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_prompt);
        TextView message = findViewById(R.id.location_prompt_message);
        // getStringJ is called with the key "ClientName" and R.string.client_name as its second
        // argument; the result fills the message's format placeholder.
        message.setText(getString(R.string.location_prompt_message, ApplicationPS.getInstance().getStringJ("ClientName", R.string.client_name)));
        findViewById(R.id.location_prompt_allow_button).setOnClickListener(v -> allow());
        findViewById(R.id.location_prompt_cancel_button).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings screen with location on.
        if (Common.isLocationEnabled(this)) {
            done();
        }
    }

    private void allow() {
        // Only fine location is checked, but both are requested. A user who granted only coarse
        // location is asked again.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
        } else {
            // The permission is already held, so the button leads to the system settings; onResume
            // closes the prompt on return if location is then on.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or a cancelled request with empty results, leaves the prompt open. Element 0
        // is fine location, the first permission requested.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Common.isLocationEnabled(this)) {
                done();
            } else {
                // Permission is granted but location is off. onResume finishes the job when the
                // user comes back from settings.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
    }

    private void done() {
        // Monitoring is started before the prompt closes, so location checks begin as soon as it
        // is dismissed.
        ApplicationPS.getInstance().initLocationMonitoring();
        finish();
    }
}
