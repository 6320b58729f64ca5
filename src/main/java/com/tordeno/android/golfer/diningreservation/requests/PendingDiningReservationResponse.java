/*
 * Wraps the Gson-parsed list under "reservations"; the field stays null when the JSON has no such
 * key.
 */
package com.tordeno.android.golfer.diningreservation.requests;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.PendingDiningReservation;

import java.util.ArrayList;

/**
 * The member's upcoming reservations for one integration.
 */
public class PendingDiningReservationResponse {

    @SerializedName("reservations")
    public ArrayList<PendingDiningReservation> reservations;
}
