package com.tordeno.android.golfer.diningreservation.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tags the club's venues accept on a reservation, by kind.
 */
public class DiningReservationTags {

    @SerializedName("specialOccasions")
    public ArrayList<String> specialOccasions;

    @SerializedName("dietaryRestrictions")
    public ArrayList<String> dietaryRestrictions;
}
