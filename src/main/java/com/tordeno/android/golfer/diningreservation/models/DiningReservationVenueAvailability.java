package com.tordeno.android.golfer.diningreservation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One bookable time at a venue. venueId and secondaryId (the venue's shift) identify it when it is
 * held; date is yyyy-MM-dd and time HH:mm, in the club's local time.
 */
public class DiningReservationVenueAvailability implements Parcelable {

    @SerializedName("venueId")
    public String venueId;

    @SerializedName("secondaryId")
    public String secondaryId;

    @SerializedName("venueName")
    public String venueName;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    /**
     * The date and time as one Date, or null when either is missing or malformed.
     */
    public Date getDateTime() {
        if (date == null || time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time);
        } catch (ParseException e) {
            return null;
        }
    }

    protected DiningReservationVenueAvailability(Parcel in) {
        venueId = in.readString();
        secondaryId = in.readString();
        venueName = in.readString();
        date = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueId);
        dest.writeString(secondaryId);
        dest.writeString(venueName);
        dest.writeString(date);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningReservationVenueAvailability> CREATOR = new Creator<DiningReservationVenueAvailability>() {
        @Override
        public DiningReservationVenueAvailability createFromParcel(Parcel in) {
            return new DiningReservationVenueAvailability(in);
        }

        @Override
        public DiningReservationVenueAvailability[] newArray(int size) {
            return new DiningReservationVenueAvailability[size];
        }
    };
}
