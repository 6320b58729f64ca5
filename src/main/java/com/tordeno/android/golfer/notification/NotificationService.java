/*
 * Declares the Retrofit calls for a golfer's notifications: fetching the list, removing a plain or
 * a survey notification, and answering a social event invitation. All paths are keyed by the
 * golfer id, and the write calls return the raw ResponseBody, which callers check only for
 * success.
 */
package com.tordeno.android.golfer.notification;

import com.tordeno.android.golfer.notification.models.Notification;
import com.tordeno.android.golfer.notification.models.NotificationSocialEvent;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface NotificationService {
    @GET("/golfers/{golferId}/notifications")
    Call<ArrayList<Notification>> getNotifications(@Path("golferId") String golferId);

    /**
     * Deletion uses PUT, not DELETE, with both ids in the path and no request body.
     */
    @PUT("/golfers/{golferId}/notifications/{notificationId}/delete/secure")
    Call<ResponseBody> deleteNotification(@Path("golferId") String golferId,
                                          @Path("notificationId") String notificationId);

    /**
     * A survey notification is removed by its survey id rather than by a notification id.
     */
    @PUT("/golfers/{golferId}/surveys/{surveyId}/deletenotification")
    Call<ResponseBody> deleteSurveyNotification(@Path("golferId") String golferId,
                                                @Path("surveyId") String surveyId);

    /**
     * The converter set on the Retrofit instance serializes the event object as the request body.
     */
    @PUT("/golfers/{golferId}/socialevents/{eventId}")
    Call<ResponseBody> sendInviteResponse(@Path("golferId") String golferId,
                                          @Path("eventId") String eventId,
                                          @Body NotificationSocialEvent event);

}
