/*
 * Loads a forecast and then the air quality for a coordinate pair through WeatherForecastService,
 * and opens WeatherForecastActivity with both. The two requests run one after the other: the
 * air-quality call is sent only from inside the forecast's success callback, and its result is
 * optional. createService builds a fresh Retrofit service for each open call. Its OkHttp
 * interceptor sends requests for the two host constants to the scheme, host, port and leading path
 * of the configured URLs instead. A failed forecast ends in a short toast, and no screen opens.
 */
package com.tordeno.android.golfer.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the forecast and the air quality for a place through WeatherForecastService and opens
 * WeatherForecastActivity with them. The weather services the interface names are not reachable
 * from here; the settings weather_forecast_url and weather_aqi_url say where their calls go
 * instead (a service answering in the same JSON shape), and weather_forecast_api_key /
 * weather_aqi_api_key hold the keys sent with them.
 */
public class WeatherForecastLoader
{
    /**
     * Each outgoing request's host is compared exactly against these two constants in
     * createService's interceptor. A match reroutes the request to the corresponding configured
     * URL; a request for any other host goes out unchanged.
     */
    private static final String FORECAST_HOST = "api.darksky.net";
    private static final String AQI_HOST = "api.climacell.co";

    /**
     * latitude and longitude are decimal degrees as text, e.g. "33.5" and "-111.9". The air
     * quality is optional: without it the screen still opens.
     */
    public static void open( Context context, String title, String image, String topText, String bottomText,
                             String latitude, String longitude )
    {
        // A new client and service are built on every open call; nothing is cached between calls.
        WeatherForecastService service = createService( context );

        // The coordinates go out as one "latitude,longitude" value, e.g. "33.5,-111.9". On
        // Android, Retrofit's enqueue delivers its callbacks on the main thread, which lets them
        // show a toast or start an activity directly.
        service.getWeatherForecast( context.getString( R.string.weather_forecast_api_key ), latitude + "," + longitude, "us" )
                .enqueue( new Callback<WeatherForecast>()
                {
                    @Override
                    public void onResponse( Call<WeatherForecast> call, Response<WeatherForecast> response )
                    {
                        // A non-2xx status or an empty body counts as failure: the toast is shown
                        // and the air-quality request is never sent.
                        if( !response.isSuccessful() || response.body() == null )
                        {
                            showError( context );
                            return;
                        }

                        WeatherForecast forecast = response.body();

                        // Unlike the forecast call, this one takes latitude and longitude as
                        // separate arguments.
                        service.getWeatherAQI( context.getString( R.string.weather_aqi_api_key ), latitude, longitude, "us" )
                                .enqueue( new Callback<WeatherAQIForecast>()
                                {
                                    @Override
                                    public void onResponse( Call<WeatherAQIForecast> call, Response<WeatherAQIForecast> response )
                                    {
                                        // An error status passes null instead of the body, so the
                                        // forecast screen still opens without air quality.
                                        startForecast( context, title, image, topText, bottomText, forecast,
                                                response.isSuccessful() ? response.body() : null );
                                    }

                                    @Override
                                    public void onFailure( Call<WeatherAQIForecast> call, Throwable t )
                                    {
                                        // A network failure on the air-quality call also opens the
                                        // screen, with the forecast alone.
                                        startForecast( context, title, image, topText, bottomText, forecast, null );
                                    }
                                } );
                    }

                    @Override
                    public void onFailure( Call<WeatherForecast> call, Throwable t )
                    {
                        // A transport failure or an unreadable forecast body ends here, and no
                        // screen opens.
                        showError( context );
                    }
                } );
    }

    private static void startForecast( Context context, String title, String image, String topText, String bottomText,
                                       WeatherForecast forecast, WeatherAQIForecast aqiForecast )
    {
        Intent intent = new Intent( context, WeatherForecastActivity.class );
        intent.putExtra( WeatherForecastActivity.WEATHER_TITLE, title );
        intent.putExtra( WeatherForecastActivity.WEATHER_IMAGE, image );
        intent.putExtra( WeatherForecastActivity.WEATHER_TOP_TEXT, topText );
        intent.putExtra( WeatherForecastActivity.WEATHER_BOTTOM_TEXT, bottomText );
        intent.putExtra( WeatherForecastActivity.WEATHER_FORECAST, forecast );
        // aqiForecast may be null here, after an air-quality error or failure.
        intent.putExtra( WeatherForecastActivity.WEATHER_AQI_FORECAST, aqiForecast );
        // Starting an activity from a context that is not an Activity (e.g. the application
        // context) needs FLAG_ACTIVITY_NEW_TASK; without it, Android refuses the start.
        if( !( context instanceof Activity ) )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        context.startActivity( intent );
    }

    private static void showError( Context context )
    {
        Toast.makeText( context, "Sorry, the forecast could not be loaded at this time", Toast.LENGTH_SHORT ).show();
    }

    /**
     * The service's absolute URLs keep their path and query; only the scheme, host and leading
     * path come from the settings.
     */
    private static WeatherForecastService createService( Context context )
    {
        HttpUrl forecastUrl = HttpUrl.parse( context.getString( R.string.weather_forecast_url ) );
        HttpUrl aqiUrl = HttpUrl.parse( context.getString( R.string.weather_aqi_url ) );

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor( chain ->
        {
            Request request = chain.request();
            String host = request.url().host();
            // A request for either constant host is rewritten; for any other host, target stays
            // null and the request is left alone.
            HttpUrl target = FORECAST_HOST.equals( host ) ? forecastUrl : AQI_HOST.equals( host ) ? aqiUrl : null;

            if( target != null )
            {
                // One trailing slash is trimmed, because the request path already starts with "/".
                // E.g. target path "/proxy/" plus request path "/forecast/k/33.5,-111.9" gives
                // "/proxy/forecast/k/33.5,-111.9", not "/proxy//forecast/...".
                String basePath = target.encodedPath().endsWith( "/" ) ? target.encodedPath().substring( 0, target.encodedPath().length() - 1 ) : target.encodedPath();
                // newBuilder copies the whole original URL, so the query string survives and only
                // the scheme, host, port and path are replaced.
                HttpUrl url = request.url().newBuilder()
                        .scheme( target.scheme() )
                        .host( target.host() )
                        .port( target.port() )
                        .encodedPath( basePath + request.url().encodedPath() )
                        .build();
                // The rebuilt request keeps the original method, headers and body; only its URL
                // changes.
                request = request.newBuilder().url( url ).build();
            }

            return chain.proceed( request );
        } ).build();

        // Retrofit needs a base URL to build; the forecast URL fills that role, and relative paths
        // in the interface would resolve against it.
        return new Retrofit.Builder()
                .baseUrl( forecastUrl )
                .addConverterFactory( GsonConverterFactory.create( new Gson() ) )
                .client( client )
                .build()
                .create( WeatherForecastService.class );
    }
}
