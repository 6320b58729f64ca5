/*
 * Retrofit interface for client forms: one call fetches the forms for a client and group code,
 * another posts a multipart message with text parts and a photo part. Retrofit builds the
 * implementation from these annotations.
 */
package com.tordeno.android.golfer.clientforms;

import com.tordeno.android.util.ApiResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ClientFormService {
    /**
     * The response body is read as a JSON list of ClientForm objects.
     */
    @GET("clients/{clientId}/form/{code}")
    Call<List<ClientForm>> get(@Path("clientId") String clientId, @Path("code") String code);

    /**
     * Each RequestBody becomes a part named by its annotation; the photo part has no name here, so
     * its MultipartBody.Part must carry its own.
     */
    @Multipart
    @POST("clients/{clientId}/communicate")
    Call<ApiResponse> postWithImage(@Path("clientId") String clientId,
                                    @Part("subject") RequestBody subject,
                                    @Part("with") RequestBody with,
                                    @Part("message") RequestBody message,
                                    @Part("data") RequestBody data,
                                    @Part MultipartBody.Part photo);
}
