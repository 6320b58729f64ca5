package com.tordeno.android.golfer.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A check-in the app records when the golfer enters one of the club's location zones: the zone
 * code and, for a geofence, where the phone was.
 */
public class GolferCheckIn {
    @SerializedName("location_code")
    public String locationCode;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    public GolferCheckIn(String locationCode, Double latitude, Double longitude) {
        this.locationCode = locationCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
