/*
 * Gson target for a venue list reply, holding the venues array and the "cursor" string as
 * received.
 */
package com.tordeno.android.golfer.diningreservation.reponses;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenue;

import java.util.ArrayList;

public class DiningReservationVenueResponse {

    @SerializedName("cursor")
    public String cursor;

    @SerializedName("venues")
    public ArrayList<DiningReservationVenue> venues;
}
