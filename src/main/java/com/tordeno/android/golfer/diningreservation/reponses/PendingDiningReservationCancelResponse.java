/*
 * Holds the result of cancelling a pending reservation, filled by Gson and Parcelable.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PendingDiningReservationCancelResponse implements Parcelable {

    @SerializedName("errorMessage")
    public String errorMessage;

    /**
     * A Boolean object, so a reply without "success" leaves it null, and the parcel format keeps
     * that third state.
     */
    @SerializedName("success")
    public Boolean success;


    protected PendingDiningReservationCancelResponse(Parcel in) {
        byte tmpSuccess = in.readByte();
        // Decodes the byte from writeToParcel: 0 gives null, 1 gives true, and any other value,
        // including 2, gives false.
        success = tmpSuccess == 0 ? null : tmpSuccess == 1;
        errorMessage = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes null as 0, true as 1 and false as 2 in a single byte.
        dest.writeByte((byte) (success == null ? 0 : success ? 1 : 2));
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PendingDiningReservationCancelResponse> CREATOR = new Creator<PendingDiningReservationCancelResponse>() {
        @Override
        public PendingDiningReservationCancelResponse createFromParcel(Parcel in) {
            return new PendingDiningReservationCancelResponse(in);
        }

        @Override
        public PendingDiningReservationCancelResponse[] newArray(int size) {
            return new PendingDiningReservationCancelResponse[size];
        }
    };
}
