package com.tordeno.android.golfer.sharemobilekey;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.entities.MobileKey;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Redeems a mobile key a member shared by link: the guest (the signed-in golfer) gives their name
 * and the server issues them a key for the host's doors.
 */
public interface MobileKeyShareService {
    @POST("golfers/{memberId}/mobilekey/share")
    Call<MobileKey> redeemSharedKey(@Path("memberId") String memberId, @Body GuestCredentials credentials);

    class GuestCredentials {
        @SerializedName("browser_hash") public String browserHash;
        @SerializedName("host_golfer_id") public int hostGolferId;
        @SerializedName("first_name") public String firstName;
        @SerializedName("last_name") public String lastName;
        @SerializedName("device_id") public String deviceId;
    }
}
