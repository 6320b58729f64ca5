package com.tordeno.android.golfer.vendorratings.service;

import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.golfer.vendorratings.models.VendorCategory;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The club's vendors and the members' reviews of them. The reviewer is the signed-in member,
 * whom the request signature names.
 */
public interface VendorService {
    @GET("/clients/{clientId}/vendors")
    Call<ArrayList<VendorCategory>> fetchVendors(@Path("clientId") String clientId);

    @GET("/clients/{clientId}/vendors/{vendorId}")
    Call<Vendor> getVendor(@Path("clientId") String clientId, @Path("vendorId") String vendorId);

    /**
     * Pages start at 1. The signed-in member's own review, if any, is the first of page 1.
     */
    @GET("/clients/{clientId}/vendors/{vendorId}/reviews")
    Call<ArrayList<VendorReview>> fetchReviews(@Path("clientId") String clientId, @Path("vendorId") String vendorId, @Query("pageSize") int pageSize, @Query("page") int page);

    /**
     * Writes the member's review of the vendor, or replaces it when there is one; returns the
     * stored review.
     */
    @POST("/clients/{clientId}/vendors/{vendorId}/reviews")
    Call<VendorReview> submitReview(@Path("clientId") String clientId, @Path("vendorId") String vendorId, @Body VendorReview review);
}
