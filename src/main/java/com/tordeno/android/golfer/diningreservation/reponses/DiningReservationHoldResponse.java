/*
 * Holds the server's answer to a request to hold a dining time slot. Gson fills it, and it is
 * Parcelable so it can move between components. Its parcel layout is five strings and one byte,
 * written and read in a fixed order that differs from the field declarations.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiningReservationHoldResponse implements Parcelable {

    @SerializedName("availabilityId")
    public String availabilityId;

    @SerializedName("availabilitySecondaryId")
    public String availabilitySecondaryId;

    /**
     * Kept as the raw string from the JSON, so callers that need a number must parse it
     * themselves.
     */
    @SerializedName("holdTimeSeconds")
    public String holdTimeSeconds;

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("holdId")
    public String holdId;

    @SerializedName("success")
    public boolean success;


    /**
     * Mirrors writeToParcel in the order availabilityId, availabilitySecondaryId, holdTimeSeconds,
     * holdId, success, errorMessage. errorMessage comes last in the parcel although it is declared
     * earlier.
     */
    protected DiningReservationHoldResponse(Parcel in) {
        availabilityId = in.readString();
        availabilitySecondaryId = in.readString();
        holdTimeSeconds = in.readString();
        holdId = in.readString();
        success = in.readByte() != 0;
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(availabilityId);
        dest.writeString(availabilitySecondaryId);
        dest.writeString(holdTimeSeconds);
        dest.writeString(holdId);
        // Written as one byte, 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationHoldResponse> CREATOR = new Creator<DiningReservationHoldResponse>() {
        @Override
        public DiningReservationHoldResponse createFromParcel(Parcel in) {
            return new DiningReservationHoldResponse(in);
        }

        @Override
        public DiningReservationHoldResponse[] newArray(int size) {
            return new DiningReservationHoldResponse[size];
        }
    };
}
