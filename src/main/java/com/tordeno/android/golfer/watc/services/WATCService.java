package com.tordeno.android.golfer.watc.services;

import com.tordeno.android.golfer.watc.models.FriendshipsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Who's at the club: the member's friends now at the club's locations. */
public interface WATCService {

    /**
     * codes: '|'-separated location codes (empty for every location); checkins adds friends who
     * checked in there to those seen by the location's beacons.
     */
    @GET("golfers/{golferId}/friendships/locations")
    Call<FriendshipsResponse> getFriendshipsOnLocations(@Path("golferId") String golferId, @Query("codes") String codes,
                                                        @Query("checkins") boolean checkins);
}
