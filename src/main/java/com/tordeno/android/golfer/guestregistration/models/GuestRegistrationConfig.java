/*
 * Maps a named config and its selectable options from JSON through Gson, and can pass through a
 * Parcel, which holds the name only.
 */
package com.tordeno.android.golfer.guestregistration.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuestRegistrationConfig implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("options")
    public ArrayList<GuestRegistrationConfigOption> options;

    protected GuestRegistrationConfig(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so the constructor must read exactly one string, and a config
        // rebuilt from a parcel has its options list left null.
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<GuestRegistrationConfig> CREATOR = new Creator<GuestRegistrationConfig>() {
        @Override
        public GuestRegistrationConfig createFromParcel(Parcel in) {
            return new GuestRegistrationConfig(in);
        }

        @Override
        public GuestRegistrationConfig[] newArray(int size) {
            return new GuestRegistrationConfig[size];
        }
    };
}
