/*
 * Declares the Retrofit endpoints for listing, removing and saving a member's guests, each keyed
 * in the path by client id and golfer id, which the activity takes from Common.
 */
package com.tordeno.android.golfer.guestregistration;

import com.tordeno.android.golfer.guestregistration.models.GuestRegistration;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GuestRegistrationService
{
    /**
     * Null filter arguments are dropped by Retrofit, so the server only receives the filters that
     * are set.
     */
    @GET("/clients/{clientId}/golfers/{golferId}/guests")
    Call<GuestRegistration> getGuestRegistrationsWithFilters(@Path("clientId") String clientId, @Path("golferId") String golferId, @Query("filterName") String filterName, @Query("isPermanent") String filterIsPermanent, @Query("isActive") String filterIsActive, @Query("isFuture") String filterIsFuture);

    @DELETE("/clients/{clientId}/golfers/{golferId}/guests/{guestId}")
    Call<ResponseBody> removeGuest(@Path("clientId") String clientId, @Path("golferId") String golferId, @Path("guestId") int guestId);

    /**
     * Used for form saves and for re-invites, posting the whole guest as the body under its id.
     */
    @POST("/clients/{clientId}/golfers/{golferId}/guests/{guestId}")
    Call<ResponseBody> saveGuest(@Path("clientId") String clientId, @Path("golferId") String golferId, @Path("guestId") int guestId, @Body GuestRegistrationGuest guestRegistrationGuest);
}
