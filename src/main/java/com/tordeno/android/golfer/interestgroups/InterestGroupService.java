/*
 * Wraps the club server's interest-group endpoints in a Retrofit interface. Both calls use one
 * path and differ only by HTTP method.
 */
package com.tordeno.android.golfer.interestgroups;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The club's interest groups with the member's membership of each, and saving that membership.
 */
public interface InterestGroupService {

    /**
     * Lists every group with inGroup set for this golfer. The app version travels as a query
     * parameter.
     */
    @GET("clients/{clientId}/golfers/{golferId}/interestgroups")
    Call<ArrayList<InterestGroup>> getInterestGroups(@Path("clientId") String clientId,
                                                     @Path("golferId") String golferId,
                                                     @Query("appVersion") String appVersion);

    /**
     * Posts the whole list, with each inGroup as edited, not only the changed groups.
     */
    @POST("clients/{clientId}/golfers/{golferId}/interestgroups")
    Call<InterestGroupResponse> saveGroups(@Path("clientId") String clientId,
                                           @Path("golferId") String golferId,
                                           @Body ArrayList<InterestGroup> groups);
}
