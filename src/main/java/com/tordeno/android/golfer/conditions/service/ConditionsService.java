package com.tordeno.android.golfer.conditions.service;

import com.tordeno.android.golfer.conditions.model.Condition;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The club's current conditions of one type (e.g. the course's), in display order.
 */
public interface ConditionsService {

    @GET("clients/{clientId}/conditions/{code}")
    Call<ArrayList<Condition>> get(@Path("clientId") String clientId, @Path("code") String code);
}
