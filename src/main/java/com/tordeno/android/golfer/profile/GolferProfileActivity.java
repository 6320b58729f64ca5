package com.tordeno.android.golfer.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.WelcomeActivity;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import org.json.JSONObject;

/**
 * The profile screen under its older name: "is_edit" true edits the signed-in member's profile,
 * otherwise it creates an account. It also keeps the server told of this device's push token.
 */
public class GolferProfileActivity extends ProfileActivity {
    private static final String TAG = "GolferProfileActivity";

    /**
     * The server's device type for Android.
     */
    private static final int ANDROID_DEVICE_TYPE_ID = 2;

    @Override
    protected ProfileViewMode getViewMode() {
        return getIntent().getBooleanExtra("is_edit", false) ? ProfileViewMode.PROFILE_UPDATE : ProfileViewMode.CREATE_ACCOUNT;
    }

    /**
     * Sends the push token WelcomeActivity stored (gcm_preferences) to the signed-in member's
     * record, so pushes reach this device. Does nothing without a member or a token.
     */
    public static void updateToken(Context context) {
        SharedPreferences gcmPreferences = context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
        String token = gcmPreferences.getString(WelcomeActivity.PROPERTY_REG_ID, "");
        String memberId = Common.getMemberID(context);
        if (memberId == null || token.isEmpty()) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("device_identifier", token);
            json.put("device_type_id", ANDROID_DEVICE_TYPE_ID);
            new WebRequest(context, context.getString(R.string.api_base_url))
                    .execute(String.format("golfers/%s/device", memberId), "true", "put", json.toString(), "true");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
