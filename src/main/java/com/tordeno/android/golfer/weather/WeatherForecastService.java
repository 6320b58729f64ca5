/*
 * Declares the two HTTP calls the weather feature makes through Retrofit, each returning a Call
 * parsed into a forecast or air-quality model. Both annotations carry absolute URLs, which
 * Retrofit uses in place of any base URL.
 */
package com.tordeno.android.golfer.weather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WeatherForecastService
{
    // Methods ---------------------------------------------------------------------------------------------------------
    @GET( "https://api.darksky.net/forecast/{apiKey}/{latLong}" )
    Call<WeatherForecast> getWeatherForecast( @Path( "apiKey" ) String apiKey,
                                              @Path( "latLong" ) String latLong,
                                              @Query( "units" ) String units );

    /**
     * The requested field is fixed in the URL, and the four parameters are appended as additional
     * query pairs.
     */
    @GET( "https://api.climacell.co/v3/weather/realtime?fields=epa_aqi" )
    Call<WeatherAQIForecast> getWeatherAQI( @Query( "apikey" ) String apiKey, @Query( "lat" ) String latitude,
                                          @Query( "lon" ) String longitude, @Query( "unit_system" ) String units );
}
