/*
 * Declares the HTTP calls for social groups and their chat, each with the acting member's id as
 * the first path segment under golfers. Retrofit builds the implementation, and each method only
 * returns a Call that the caller must enqueue or execute before anything is sent. Chat paging is
 * keyed on message ids: listMessages loads a page with no cursor, and listMessagesNewerThan and
 * listMessagesOlderThan extend it from a known id on either side. Groups are created through two
 * overloads of one path, with or without a picture.
 */
package com.tordeno.android.golfer.groups.services;

import com.tordeno.android.golfer.groups.models.GroupMessage;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.models.SocialGroupInviteResponse;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.IdResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for social groups and their chat. Message lists come newest first.
 */
public interface SocialGroupService {

    /**
     * Loads a page with no cursor; the message ids in the result can serve as the cursor for the
     * two paging calls below.
     */
    @GET("golfers/{memberId}/socialgroups/{groupId}/messages")
    Call<List<GroupMessage>> listMessages(@Path("memberId") String memberId, @Path("groupId") int groupId);

    /**
     * Same path as listMessages plus a query that Retrofit appends, so messageId 42 requests
     * .../messages?newerThan=42.
     */
    @GET("golfers/{memberId}/socialgroups/{groupId}/messages")
    Call<List<GroupMessage>> listMessagesNewerThan(@Path("memberId") String memberId, @Path("groupId") int groupId,
                                                   @Query("newerThan") int messageId);

    /**
     * Pages the other way from a known id, e.g. messageId 42 requests .../messages?olderThan=42.
     */
    @GET("golfers/{memberId}/socialgroups/{groupId}/messages")
    Call<List<GroupMessage>> listMessagesOlderThan(@Path("memberId") String memberId, @Path("groupId") int groupId,
                                                   @Query("olderThan") int messageId);

    /**
     * Addresses one message by id, but the response is still decoded as a list; group and message
     * ids are strings here, unlike the int ids of the other calls.
     */
    @GET("golfers/{memberId}/socialgroups/{groupId}/messages/{messageId}")
    Call<List<GroupMessage>> fetchMessage(@Path("memberId") String memberId, @Path("groupId") String groupId,
                                          @Path("messageId") String messageId);

    /**
     * Posts a new message as a JSON GroupMessage body; the answer is decoded as an IdResponse.
     */
    @POST("golfers/{memberId}/socialgroups/{groupId}/messages")
    Call<IdResponse> sendMessage(@Path("memberId") String memberId, @Path("groupId") int groupId, @Body GroupMessage message);

    /** Pins or archives (deletes) a message by sending it back with the flags set. */
    @PUT("golfers/{memberId}/socialgroups/{groupId}/messages/{messageId}")
    Call<IdResponse> setMessageOptions(@Path("memberId") String memberId, @Path("groupId") int groupId,
                                       @Path("messageId") int messageId, @Body GroupMessage message);

    /**
     * Uploads one photo as a single multipart part that the caller builds, including its part
     * name, file name and media type; Call<Void> means the response body is not decoded.
     */
    @Multipart
    @POST("golfers/{memberId}/socialgroups/{groupId}/attachments")
    Call<Void> sendAttachment(@Path("memberId") String memberId, @Path("groupId") int groupId, @Part MultipartBody.Part picture);

    /**
     * Fetches one group by id, decoded as a list of groups; the group id is a string here.
     */
    @GET("golfers/{memberId}/socialgroups/{groupId}")
    Call<List<SocialGroup>> fetchGroup(@Path("memberId") String memberId, @Path("groupId") String groupId);

    /**
     * Creates a group from a JSON body, with no picture.
     */
    @POST("golfers/{memberId}/socialgroups")
    Call<IdResponse> createGroup(@Path("memberId") String memberId, @Body SocialGroup group);

    /**
     * The overload for a group with a picture, on the same path: name and description travel as
     * named multipart text parts beside the image part, so the caller picks the request format by
     * choosing the overload.
     */
    @Multipart
    @POST("golfers/{memberId}/socialgroups")
    Call<IdResponse> createGroup(@Path("memberId") String memberId, @Part("groupName") RequestBody groupName,
                                 @Part("groupDescription") RequestBody groupDescription, @Part MultipartBody.Part picture);

    /**
     * Accepts or declines an invitation by sending the accept flag as a JSON body.
     */
    @PUT("golfers/{memberId}/socialgroups/{groupId}/invitation")
    Call<ApiResponse> respondToInvite(@Path("memberId") String memberId, @Path("groupId") int groupId,
                                      @Body SocialGroupInviteResponse response);

    /**
     * Invites a single golfer, whose id goes in the path.
     */
    @POST("golfers/{memberId}/socialgroups/{groupId}/invitations/{golferId}")
    Call<ApiResponse> inviteMember(@Path("memberId") String memberId, @Path("groupId") int groupId, @Path("golferId") String golferId);

    /**
     * Invites several golfers in one request; the ids go as a JSON array body and the raw
     * ResponseBody is returned without decoding.
     */
    @POST("golfers/{memberId}/socialgroups/{groupId}/invitations")
    Call<ResponseBody> inviteMembers(@Path("memberId") String memberId, @Path("groupId") int groupId, @Body ArrayList<String> golferIds);

    /** The group menu: mute or unmute the group's notifications for this member. */
    @PUT("golfers/{memberId}/socialgroups/{groupId}/mute")
    Call<ApiResponse> setMuted(@Path("memberId") String memberId, @Path("groupId") int groupId, @Query("muted") boolean muted);

    /** The group menu: this member leaves the group. */
    @DELETE("golfers/{memberId}/socialgroups/{groupId}/membership")
    Call<ApiResponse> leaveGroup(@Path("memberId") String memberId, @Path("groupId") int groupId);
}
