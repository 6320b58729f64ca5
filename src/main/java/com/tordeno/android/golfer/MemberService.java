/*
 * Retrofit interface for the golfer and club endpoints. Each method builds a Call that the caller
 * executes or enqueues. Paths are resolved against the base URL of the Retrofit instance that
 * creates the service, with the memberId or clientId inserted into the path. MemberState uses
 * loadMemberState and loadMemberGroups.
 */
package com.tordeno.android.golfer;

import com.tordeno.android.golfer.entities.GolferCheckIn;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.golfer.entities.MemberAtLocation;
import com.tordeno.android.golfer.entities.MemberCheckIn;
import com.tordeno.android.golfer.entities.MemberHIDInvitation;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.util.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface MemberService {

    /**
     * The body is a flat string map; MemberState.refreshGroups reads only its "group_list" entry.
     */
    @GET("golfers/{memberId}/groups")
    Call<HashMap<String, String>> loadMemberGroups(@Path("memberId") String memberId);

    @POST("golfers/{memberId}/sharethisclub")
    Call<ApiResponse> shareThisClub(@Path("memberId") String memberId);

    @GET("golfers/{memberId}/check_out")
    Call<ArrayList<MemberCheckIn>> getCheckInsForGolfer(@Path("memberId") String memberId);

    @POST("golfers/{memberId}/check_in")
    Call<ApiResponse> checkInGolfer(@Path("memberId") String memberId, @Body GolferCheckIn golferCheckIn);

    @PUT("golfers/{memberId}/check_out/{checkInId}")
    Call<ApiResponse> checkOutGolfer(@Path("memberId") String memberId, @Path("checkInId") int checkInId);

    /**
     * The response body is mapped onto MemberState's public fields, including the groupList that
     * refresh uses to update groups.
     */
    @GET("golfers/{memberId}/appstate")
    Call<MemberState> loadMemberState(@Path("memberId") String memberId);

    @GET("golfers/{memberId}/hid_check")
    Call<MemberHIDInvitation> hidCheck(@Path("memberId") String memberId);

    /**
     * With encoded = true, option values are inserted as given and not URL-encoded again, so
     * callers must pass values that are already encoded.
     */
    @GET("golfers/{memberId}/mobilekey")
    Call<MobileKey> getMobileKey(@Path("memberId") String memberId, @QueryMap(encoded = true) Map<String,String> options);

    @GET("clients/{clientId}/membersAtLocation/{locationId}")
    Call<ArrayList<MemberAtLocation>> getMembersAtLocation(@Path("clientId") String clientId, @Path("locationId") int locationId);

    /**
     * Takes the same pre-encoded query options as getMobileKey, but is keyed by client instead of
     * member.
     */
    @GET("clients/{clientId}/lmembers")
    Call<ArrayList<LightMember>> getLightMembers(@Path("clientId") String clientId, @QueryMap(encoded = true) Map<String,String> options);
}
