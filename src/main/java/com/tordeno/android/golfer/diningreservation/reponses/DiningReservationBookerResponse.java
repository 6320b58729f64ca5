/*
 * Holds the server's answer to a booker lookup. Gson fills it through the SerializedName keys, and
 * as a Parcelable it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and that order differs from the order
 * the fields are declared in.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationBooker;

public class DiningReservationBookerResponse implements Parcelable {

    @SerializedName("errorMessage")
    public String errorMessage;

    @SerializedName("booker")
    public DiningReservationBooker booker;

    @SerializedName("success")
    public boolean success;

    @SerializedName("canAutoCreateBooker")
    public boolean canAutoCreateBooker;

    /**
     * Reads in exactly the order writeToParcel writes: booker, success, errorMessage,
     * canAutoCreateBooker. Reordering either side shifts every later value.
     */
    protected DiningReservationBookerResponse(Parcel in) {
        booker = in.readParcelable(DiningReservationBooker.class.getClassLoader());
        success = in.readByte() != 0;
        errorMessage = in.readString();
        canAutoCreateBooker = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(booker, flags);
        // Each boolean is written as one byte, 1 for true and 0 for false, and the reader treats
        // any nonzero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errorMessage);
        dest.writeByte((byte) (canAutoCreateBooker ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationBookerResponse> CREATOR = new Creator<DiningReservationBookerResponse>() {
        @Override
        public DiningReservationBookerResponse createFromParcel(Parcel in) {
            return new DiningReservationBookerResponse(in);
        }

        @Override
        public DiningReservationBookerResponse[] newArray(int size) {
            return new DiningReservationBookerResponse[size];
        }
    };
}
