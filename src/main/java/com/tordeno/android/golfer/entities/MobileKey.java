/*
 * Stores, loads and removes the key in a SecurePreferences store, as the key's Gson JSON, under
 * "mobile_key_" plus the signed-in member id. All three storage methods first read the member id,
 * and do nothing or return null when there is none. The Parcelable part carries only keyData
 * between components.
 */
package com.tordeno.android.golfer.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;

/**
 * The golfer's Salto mobile key for this device, as GET golfers/{id}/mobilekey returns it. The
 * key is kept in secure preferences per golfer, so one golfer's key never opens for another.
 */
public class MobileKey implements Parcelable {
    private static final String SAVED_KEY_PREFIX = "mobile_key_";

    @SerializedName("key_data")
    public String keyData;

    public MobileKey() {
    }

    protected MobileKey(Parcel in) {
        keyData = in.readString();
    }

    /**
     * Writes the whole object as JSON, replacing any key already saved for this member; without a
     * member id nothing is stored.
     */
    public void saveForGolfer(Context context) {
        String memberId = Common.getMemberID(context);
        if (memberId == null) {
            return;
        }
        preferences(context).put(SAVED_KEY_PREFIX + memberId, new Gson().toJson(this));
    }

    /** The signed-in golfer's stored key, or null. */
    public static MobileKey getSavedKey(Context context) {
        String memberId = Common.getMemberID(context);
        if (memberId == null) {
            return null;
        }
        String json = preferences(context).getString(SAVED_KEY_PREFIX + memberId);
        MobileKey key = json == null ? null : new Gson().fromJson(json, MobileKey.class);
        // A stored entry whose keyData fails Common.isStringValid also yields null, so callers
        // only need to check for null.
        return key != null && Common.isStringValid(key.keyData) ? key : null;
    }

    public static void clearSavedKey(Context context) {
        String memberId = Common.getMemberID(context);
        if (memberId != null) {
            preferences(context).removeValue(SAVED_KEY_PREFIX + memberId);
        }
    }

    /**
     * Each call opens a new SecurePreferences on the same "secure-preferences" store, so save,
     * load and clear all see the same entries.
     */
    private static SecurePreferences preferences(Context context) {
        return new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyData);
    }

    public static final Creator<MobileKey> CREATOR = new Creator<MobileKey>() {
        @Override
        public MobileKey createFromParcel(Parcel in) {
            return new MobileKey(in);
        }

        @Override
        public MobileKey[] newArray(int size) {
            return new MobileKey[size];
        }
    };
}
