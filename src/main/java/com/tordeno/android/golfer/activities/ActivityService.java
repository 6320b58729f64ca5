/*
 * Retrofit interface for the member's activity endpoints, where every path starts with the member
 * id from the caller. Each method returns a Call that the caller enqueues or executes: listing
 * sessions, loading spot-picker data, and signing up for or cancelling a session or its waitlist.
 * Session-specific calls also put the activity and session ids in the path.
 */
package com.tordeno.android.golfer.activities;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ActivityService {
    /**
     * The tags value is marked encoded, so Retrofit inserts it into the URL without
     * percent-encoding it again.
     */
    @GET("golfers/{memberId}/activities/sessions/my")
    public Call<ArrayList<BookedSession>> listMySessions(
        @Path("memberId") String memberId,
        @Query("is_newsfeed") String isNewsfeed,
        @Query(value = "tags", encoded = true) String tags
    );

    @GET("golfers/{memberId}/activities/sessions/my/all")
    public Call<ArrayList<BookedSession>> listAllMySessions(
        @Path("memberId") String memberId,
        @Query(value = "tags", encoded = true) String tags
    );

    /**
     * Used by the activity list screen; hide_if_full is sent as "true" or "false" and weeks as a
     * plain integer.
     */
    @GET("golfers/{memberId}/activities/sessions")
    public Call<ActivityData> listSessions(
        @Path("memberId") String memberId,
        @Query(value = "tags", encoded = true) String filterTags,
        @Query("resource") String instructorCode,
        @Query("hide_if_full") boolean hideIfFull,
        @Query("weeks") int weeksToLoad
    );

    @GET("golfers/{memberId}/activities/{activityId}/sessions/{activitySessionId}/reservationresourcedetails")
    public Call<SpotPickerData> fetchSpotPickerData(
        @Path("memberId") String memberId,
        @Path("activityId") int activityId,
        @Path("activitySessionId") int activitySessionId
    );

    /**
     * Signup details go as the JSON request body; the server's answer is parsed into
     * SignupResponse.
     */
    @POST("golfers/{memberId}/activities/{activityId}/sessions/{activitySessionId}")
    public Call<SignupResponse> signupSession(
        @Path("memberId") String memberId,
        @Path("activityId") int activityId,
        @Path("activitySessionId") int activitySessionId,
        @Body SessionSignup signup
    );

    /**
     * Cancellation uses PUT on a /cancel sub-path and expects no response body.
     */
    @PUT("golfers/{memberId}/activities/{activityId}/sessions/{activitySessionId}/cancel")
    public Call<Void> cancelSessionSignup(
        @Path("memberId") String memberId,
        @Path("activityId") int activityId,
        @Path("activitySessionId") int activitySessionId
    );

    /**
     * Unlike signupSession, the body is a free-form string map rather than a SessionSignup.
     */
    @POST("golfers/{memberId}/activities/{activityId}/sessions/{activitySessionId}/waitlist")
    public Call<SignupResponse> signupWaitlist(
        @Path("memberId") String memberId,
        @Path("activityId") int activityId,
        @Path("activitySessionId") int activitySessionId,
        @Body HashMap<String, String> signup
    );

    @PUT("golfers/{memberId}/activities/{activityId}/sessions/{activitySessionId}/waitlist/cancel")
    public Call<Void> cancelWaitlist(
        @Path("memberId") String memberId,
        @Path("activityId") int activityId,
        @Path("activitySessionId") int activitySessionId
    );
}
