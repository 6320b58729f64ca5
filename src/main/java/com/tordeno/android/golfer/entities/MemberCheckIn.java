package com.tordeno.android.golfer.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One of the golfer's check-ins as the server lists them; checkedOutAt is 0 while the golfer is
 * still at the location.
 */
public class MemberCheckIn {
    @SerializedName("check_in_id")
    public int checkInId;

    @SerializedName("location_code")
    public String locationCode;

    @SerializedName("checked_in_at")
    public long checkedInAt;

    @SerializedName("checked_out_at")
    public long checkedOutAt;
}
