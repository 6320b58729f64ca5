package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the venue to hold a time while the member completes the booking. primaryId is the venue,
 * secondaryId its shift; date is yyyy-MM-dd and time HH:mm.
 */
public class DiningReservationHoldRequest {

    @SerializedName("primaryId")
    public String primaryId;

    @SerializedName("secondaryId")
    public String secondaryId;

    @SerializedName("partySize")
    public int partySize;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;
}
