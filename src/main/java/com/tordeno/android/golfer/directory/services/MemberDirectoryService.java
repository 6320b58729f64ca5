/*
 * Retrofit endpoints that fetch a member directory, adding one path segment per overload: client
 * only, client plus group code, or client plus group code plus custom fields. Each returns a Call
 * that does nothing until executed or enqueued.
 */
package com.tordeno.android.golfer.directory.services;

import com.tordeno.android.golfer.directory.data.MemberDirectory;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MemberDirectoryService {

    @GET("clients/{clientId}/omembers")
    Call<MemberDirectory> listDirectory(@Path("clientId") String clientId);

    @GET("clients/{clientId}/omembers/{groupCode}")
    Call<MemberDirectory> listDirectory(@Path("clientId") String clientId, @Path("groupCode") String groupCode);

    @GET("clients/{clientId}/omembers/{groupCode}/{customFields}")
    Call<MemberDirectory> listDirectory(@Path("clientId") String clientId, @Path("groupCode") String groupCode, @Path("customFields") String customFields);

}
