/*
 * Carries one venue from the service's JSON (via Gson) and across Android components as a Parcel.
 * Its three strings are written and read back in the same order: venueId, venueName, groupId. A
 * new field must be added at the same position in both writeToParcel and the Parcel constructor.
 */
package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A venue taking reservations. groupId names the venue group the member's booker profile belongs
 * to.
 */
public class DiningReservationVenue implements Parcelable {

    @SerializedName("venueId")
    public String venueId;

    @SerializedName("venueName")
    public String venueName;

    @SerializedName("groupId")
    public String groupId;

    /**
     * Must read in writeToParcel's order; a mismatch would shift values into the wrong fields
     * without any error.
     */
    protected DiningReservationVenue(Parcel in) {
        venueId = in.readString();
        venueName = in.readString();
        groupId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueId);
        dest.writeString(venueName);
        dest.writeString(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationVenue> CREATOR = new Creator<DiningReservationVenue>() {
        @Override
        public DiningReservationVenue createFromParcel(Parcel in) {
            return new DiningReservationVenue(in);
        }

        @Override
        public DiningReservationVenue[] newArray(int size) {
            return new DiningReservationVenue[size];
        }
    };
}
