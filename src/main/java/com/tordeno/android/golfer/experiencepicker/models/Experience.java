/*
 * Holds one organization entry parsed by Gson from snake_case JSON keys and passed between Android
 * components as a Parcel. All eight fields are strings, written by writeToParcel and read back by
 * the Parcel constructor in the same order. A field added to one must be added at the same
 * position in the other. The no-argument constructor creates an empty instance outside of a
 * Parcel.
 */
package com.tordeno.android.golfer.experiencepicker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One organization of the club the member can switch the app to, with its settings. */
public class Experience implements Parcelable {
    @SerializedName("organization_phone")
    public String organizationPhone;
    @SerializedName("organization_address")
    public String organizationAddress;
    @SerializedName("test_settings")
    public String testSettings;
    @SerializedName("prod_settings")
    public String prodSettings;
    @SerializedName("organization_code")
    public String organizationCode;
    @SerializedName("experience_image")
    public String experienceImage;
    @SerializedName("experience_name")
    public String experienceName;
    @SerializedName("experience_description")
    public String experienceDescription;

    /**
     * Leaves every field null; Gson or the caller fills them in.
     */
    public Experience() {
    }

    /**
     * The order here mirrors writeToParcel field for field, from organizationPhone to
     * experienceDescription. Because every field is a string, swapping two lines would silently
     * swap their values.
     */
    protected Experience(Parcel in) {
        organizationPhone = in.readString();
        organizationAddress = in.readString();
        testSettings = in.readString();
        prodSettings = in.readString();
        organizationCode = in.readString();
        experienceImage = in.readString();
        experienceName = in.readString();
        experienceDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationPhone);
        dest.writeString(organizationAddress);
        dest.writeString(testSettings);
        dest.writeString(prodSettings);
        dest.writeString(organizationCode);
        dest.writeString(experienceImage);
        dest.writeString(experienceName);
        dest.writeString(experienceDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Experience> CREATOR = new Creator<Experience>() {
        @Override
        public Experience createFromParcel(Parcel in) {
            return new Experience(in);
        }

        @Override
        public Experience[] newArray(int size) {
            return new Experience[size];
        }
    };
}
