/*
 * Gson target for a venue availability reply, whose "times" array becomes a list of
 * DiningReservationVenueAvailability entries.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;

import java.util.ArrayList;

public class DiningReservationVenueAvailabilityResponse {

    @SerializedName("times")
    public ArrayList<DiningReservationVenueAvailability> times;
}
