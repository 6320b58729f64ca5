/*
 * Declares the Retrofit endpoints for the newsfeed area: a paged, tag-filtered newsfeed list for a
 * client, one newsfeed entry by id, and the roster of a golfer's activity session. Each method
 * only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.tordeno.android.golfer.newsfeed.services;

import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedListItem;
import com.tordeno.android.golfer.newsfeed.data.RosterData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsfeedService {
    /**
     * With encoded = true, Retrofit sends tags exactly as given, so the caller must pass an
     * already URL-encoded value.
     */
    @GET("/clients/{clientId}/newsfeed")
    Call<List<NewsfeedListItem>> getNewsfeed(@Path("clientId") String clientId,
                                             @Query(value = "tags", encoded = true) String tags,
                                             @Query("pageSize") int pageSize,
                                             @Query("page") int page);

    /**
     * isAnnouncement is a boxed Boolean, and Retrofit leaves out a null query value, so passing
     * null sends no is_announcement parameter.
     */
    @GET("/clients/{clientId}/newsfeed/{newsfeedId}")
    Call<NewsfeedData> getNewsfeedById(@Path("clientId") String clientId,
                                       @Path("newsfeedId") int newsfeedId,
                                       @Query("is_announcement") Boolean isAnnouncement);

    @GET("/golfers/{memberId}/activities/{activityId}/sessions/{sessionId}")
    Call<ArrayList<RosterData>> getRoster(@Path("memberId") String memberId,
                                          @Path("activityId") int activityId,
                                          @Path("sessionId") int sessionId);
}
