/*
 * Maps one config option (id, type id, display name) from JSON through Gson and moves it through a
 * Parcel. Its toString makes the option's name its text form wherever the object itself is shown.
 */
package com.tordeno.android.golfer.guestregistration.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GuestRegistrationConfigOption implements Parcelable {
    @SerializedName("optionId")
    public int optionId;

    @SerializedName("optionTypeId")
    public int optionTypeId;

    @SerializedName("optionName")
    public String optionName;

    protected GuestRegistrationConfigOption(Parcel in) {
        // Reads id, name, type id in that order, which must match writeToParcel exactly; swapping
        // the two ints would silently exchange their values.
        optionId = in.readInt();
        optionName = in.readString();
        optionTypeId = in.readInt();
    }

    @Override
    public String toString() {
        // Anything that shows the object through toString, such as a list adapter, displays the
        // option name, which is null if the JSON lacked optionName.
        return optionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optionId);
        dest.writeString(optionName);
        dest.writeInt(optionTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuestRegistrationConfigOption> CREATOR = new Creator<GuestRegistrationConfigOption>() {
        @Override
        public GuestRegistrationConfigOption createFromParcel(Parcel in) {
            return new GuestRegistrationConfigOption(in);
        }

        @Override
        public GuestRegistrationConfigOption[] newArray(int size) {
            return new GuestRegistrationConfigOption[size];
        }
    };
}
