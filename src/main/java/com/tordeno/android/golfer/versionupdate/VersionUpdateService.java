package com.tordeno.android.golfer.versionupdate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Asks the server whether a newer version of the app than the given one is out for the platform.
 */
public interface VersionUpdateService {
    @GET("clients/{clientId}/appversion")
    Call<VersionUpdateResponse> checkAppVersion(@Path("clientId") String clientId, @Query("platform") String platform,
                                                @Query("version") String version, @Query("check_update") String checkUpdate);
}
