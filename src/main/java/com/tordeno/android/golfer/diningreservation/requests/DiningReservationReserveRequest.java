package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Books a held time. phone is only needed when the member has no booker profile at the venue
 * group yet; guests are the golfer ids of invited members.
 */
public class DiningReservationReserveRequest {

    @SerializedName("holdId")
    public String holdId;

    @SerializedName("availabilityId")
    public String availabilityId;

    @SerializedName("availabilitySecondaryId")
    public String availabilitySecondaryId;

    @SerializedName("golferId")
    public String golferId;

    @SerializedName("bookerId")
    public String bookerId;

    @SerializedName("memberGroupId")
    public int memberGroupId;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("partySize")
    public int partySize;

    @SerializedName("phone")
    public String phone;

    @SerializedName("notes")
    public String notes;

    @SerializedName("specialOccasions")
    public ArrayList<String> specialOccasions;

    @SerializedName("dietaryRestrictions")
    public ArrayList<String> dietaryRestrictions;

    @SerializedName("guests")
    public ArrayList<Integer> guests;
}
