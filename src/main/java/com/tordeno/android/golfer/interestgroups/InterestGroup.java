package com.tordeno.android.golfer.interestgroups;

import com.google.gson.annotations.SerializedName;

/**
 * An interest group the member may join or leave. inGroup is edited in place by the screen and
 * sent back whole when the member saves.
 */
public class InterestGroup {
    @SerializedName("interestGroupId")
    public int interestGroupId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("inGroup")
    public boolean inGroup;
}
