package com.tordeno.android.golfer.interestgroups;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a save: featureAffected tells that the change alters which app features the member
 * sees.
 */
public class InterestGroupResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("featureAffected")
    public boolean featureAffected;
}
