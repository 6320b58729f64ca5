package com.tordeno.android.golfer.watc.friends.services;

import com.tordeno.android.golfer.watc.models.FriendshipsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The member's friends: the list, friend requests and the answers to them. */
public interface FriendsService {

    @GET("golfers/{golferId}/friendships")
    Call<FriendshipsResponse> listFriendships(@Path("golferId") String golferId);

    /** Sends a friend request to friendGolferId. */
    @POST("golfers/{golferId}/friendships/{friendGolferId}")
    Call<Void> createFriendship(@Path("golferId") String golferId, @Path("friendGolferId") String friendGolferId);

    /** Accepts or declines a request another member sent. */
    @PUT("golfers/{golferId}/friendships/{friendshipId}/answer")
    Call<Void> respondToFriendship(@Path("golferId") String golferId, @Path("friendshipId") int friendshipId,
                                   @Query("accept") boolean accept);
}
