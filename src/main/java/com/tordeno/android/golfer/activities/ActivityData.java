/*
 * Gson model of the session-list response: the date bounds for the day picker, plus the sessions
 * it offers.
 */
package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityData {

    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    public List<ActivitySession> sessions;

}
