/*
 * Holds a guest profile parsed by Gson from the service's JSON and passes it between Android
 * components as a Parcel. The Parcel constructor reads the fields in the exact order writeToParcel
 * writes them, so the two must change together. getFullName builds the display name from the two
 * name parts.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The member's guest profile at a venue group: who the reservation is made under, and the dietary
 * restrictions kept on that profile.
 */
public class DiningReservationBooker implements Parcelable {

    @SerializedName("bookerId")
    public String bookerId;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("dietaryRestrictions")
    public ArrayList<String> dietaryRestrictions;

    /**
     * A missing part becomes empty and the result is trimmed: first "Ann" with last null gives
     * "Ann", and both null give an empty string.
     */
    public String getFullName() {
        return String.format("%s %s", firstName != null ? firstName : "", lastName != null ? lastName : "").trim();
    }

    protected DiningReservationBooker(Parcel in) {
        bookerId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        // Read last, matching its place in writeToParcel; a list written as null reads back as
        // null.
        dietaryRestrictions = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeStringList(dietaryRestrictions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationBooker> CREATOR = new Creator<DiningReservationBooker>() {
        @Override
        public DiningReservationBooker createFromParcel(Parcel in) {
            return new DiningReservationBooker(in);
        }

        @Override
        public DiningReservationBooker[] newArray(int size) {
            return new DiningReservationBooker[size];
        }
    };
}
