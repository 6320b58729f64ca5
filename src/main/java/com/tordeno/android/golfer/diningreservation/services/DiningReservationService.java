/*
 * Declares the Retrofit endpoints for dining reservations. Each method returns a Call that
 * performs one HTTP request when executed or enqueued, and the JSON reply is converted into the
 * declared response type. Every path starts with the client id, and all but getTags also carry the
 * integration segment. The methods cover listing venues, querying times, holding a slot, looking
 * up the booker, booking, listing and cancelling reservations, and fetching tags.
 */
package com.tordeno.android.golfer.diningreservation.services;

import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationReserveResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationVenueAvailabilityResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationVenueResponse;
import com.tordeno.android.golfer.diningreservation.reponses.PendingDiningReservationCancelResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationHoldRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationReserveRequest;
import com.tordeno.android.golfer.diningreservation.requests.PendingDiningReservationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DiningReservationService {

    @GET("/clients/{clientId}/diningreservations/{integration}/venues")
    Call<DiningReservationVenueResponse> fetchVenues(
            @Path("clientId") String clientId,
            @Path("integration") String integration);

    /**
     * encoded = true stops Retrofit from percent-encoding date, startTime and endTime. Values in
     * the forms DiningReservationSearchRequest produces, such as "18:30", therefore reach the
     * server with the colon unescaped. partySize is sent as a plain integer query.
     */
    @GET("/clients/{clientId}/diningreservations/{integration}/venues/{venueId}/availability")
    Call<DiningReservationVenueAvailabilityResponse> getAvailableVenuesTimes(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Path("venueId") String venueId,
            @Query("partySize") int partySize,
            @Query(value = "date", encoded = true) String date,
            @Query(value = "startTime", encoded = true) String startTime,
            @Query(value = "endTime", encoded = true)String endTime);

    /**
     * The hold request body is serialized by the converter set on the Retrofit instance.
     */
    @POST("/clients/{clientId}/diningreservations/{integration}/venues/{venueId}/hold_availability")
    Call<DiningReservationHoldResponse> holdReservation(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Path("venueId") String venueId,
            @Body DiningReservationHoldRequest body);

    /**
     * Keyed by venue group and golfer instead of by venue, so the booker lookup is per group.
     */
    @GET("/clients/{clientId}/diningreservations/{integration}/venuegroups/{venueGroupId}/golfers/{golferId}/booker")
    Call<DiningReservationBookerResponse> getBooker(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Path("venueGroupId") String venueGroupId,
            @Path("golferId") String golferId);

    @POST("/clients/{clientId}/diningreservations/{integration}/venues/{venueId}/book_availability")
    Call<DiningReservationReserveResponse> reserve(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Path("venueId") String venueId,
            @Body DiningReservationReserveRequest body);

    /**
     * golferId goes in the query string, not the path, and Retrofit leaves out a query parameter
     * whose value is null.
     */
    @GET("/clients/{clientId}/diningreservations/{integration}/reservations")
    Call<PendingDiningReservationResponse> getReservations(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Query(value = "golferId") String golferId);

    /**
     * Uses DELETE on a path ending in /cancel, and the reply carries success and errorMessage.
     */
    @DELETE("/clients/{clientId}/diningreservations/{integration}/reservations/{reservationId}/cancel")
    Call<PendingDiningReservationCancelResponse> cancelReservation(
            @Path("clientId") String clientId,
            @Path("integration") String integration,
            @Path("reservationId") String reservationId);

    /**
     * The only path without the integration segment.
     */
    @GET("/clients/{clientId}/diningreservations/tags")
    Call<DiningReservationTags> getTags(
             @Path("clientId") String clientId);


}
