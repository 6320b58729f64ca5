/*
 * Stateless helpers that turn raw forecast values into display resources and strings: an icon
 * drawable ID, a rounded temperature, an air-quality label and a compass direction. The
 * string-returning helpers format through app string resources, using the caller's context.
 */
package com.tordeno.android.golfer.weather;

import android.content.Context;

import com.tordeno.android.golfer.R;

public class WeatherUtilities
{
    // Methods ---------------------------------------------------------------------------------------------------------
    public static int getForecastIconID( Context context, String forecastIcon, boolean largeIcon )
    {
        String forecastIconName = "ic_weather_cloudy";

        if( forecastIcon.contains( "clear-day" ) )
        {
            forecastIconName = "ic_weather_clear_day";
        }
        else if( forecastIcon.contains( "clear-night" ) )
        {
            forecastIconName = "ic_weather_clear_night";
        }
        else if( forecastIcon.contains( "rain" ) )
        {
            forecastIconName = "ic_weather_rain";
        }
        else if( forecastIcon.contains( "snow" ) )
        {
            forecastIconName = "ic_weather_snow";
        }
        else if( forecastIcon.contains( "sleet" ) )
        {
            forecastIconName = "ic_weather_sleet";
        }
        else if( forecastIcon.contains( "wind" ) )
        {
            forecastIconName = "ic_weather_wind";
        }
        else if( forecastIcon.contains( "fog" ) )
        {
            forecastIconName = "ic_weather_fog";
        }
        else if( forecastIcon.contains( "partly-cloudy-day" ) )
        {
            forecastIconName = "ic_weather_partcloudy_day";
        }
        else if( forecastIcon.contains( "partly-cloudy-night" ) )
        {
            forecastIconName = "ic_weather_partcloudy_night";
        }
        else if( !forecastIcon.contains( "cloudy" ) && forecastIcon.contains( "thunderstorm" ) )
        {
            forecastIconName = "ic_weather_thunderstorms";
        }

        if( largeIcon )
        {
            forecastIconName = forecastIconName + "_lg";
        }

        return context.getResources().getIdentifier( forecastIconName, "drawable", context.getPackageName() );
    }

    public static String getRoundedDoubleString( Context context, double temperatureDouble )
    {
        // Math.ceil rounds up before the int cast, so 68.1 becomes 69 and -3.7 becomes -3.
        int     forecastTemperature = ( int ) Math.ceil( temperatureDouble );
        String  forecastTemperatureString = String.valueOf( forecastTemperature );

        return context.getString( R.string.weather_temp_degrees, forecastTemperatureString );
    }

    /**
     * Rounds the index up, then picks a band: up to 50 is Good, 51 to 125 Moderate, 126 to 200
     * Unhealthy, 201 to 300 Very Unhealthy, and above 300 Hazardous. For example, 50.2 rounds to
     * 51 and reads Moderate, and negative values also fall into Good.
     */
    public static String getAQIString( Context context, double aqi )
    {
        int roundedAQI = ( int ) Math.ceil( aqi );
        String aqiSummary;

        if( roundedAQI > 50 && roundedAQI <= 125 )
        {
            aqiSummary = "Moderate";
        }
        else if( roundedAQI > 125 && roundedAQI <= 200 )
        {
            aqiSummary = "Unhealthy";
        }
        else if( roundedAQI > 200 && roundedAQI <= 300 )
        {
            aqiSummary = "Very Unhealthy";
        }
        else if( roundedAQI > 300 )
        {
            aqiSummary = "Hazardous";
        }
        else
        {
            aqiSummary = "Good";
        }

        return context.getString( R.string.weather_aqi_status, String.valueOf( roundedAQI ), aqiSummary );
    }

    /**
     * Maps a bearing in degrees to one of eight compass labels: exactly 0, 90, 180 and 270 give N,
     * E, S and W, and each open quadrant between them gives the intercardinal, e.g. 45 gives NE
     * and 200 gives SW. A bearing of 360 or more keeps the initial N, and a negative bearing
     * passes the first quadrant check and gives NE.
     */
    public static String getWindDirection( int windBearing )
    {
        String windAzimuth = "N";

        if( windBearing == 0 )
        {
            windAzimuth = "N";
        }
        else if( windBearing < 90 )
        {
            windAzimuth = "NE";
        }
        else if ( windBearing == 90 )
        {
            windAzimuth = "E";
        }
        else if( windBearing < 180 )
        {
            windAzimuth = "SE";
        }
        else if( windBearing == 180 )
        {
            windAzimuth = "S";
        }
        else if( windBearing < 270 )
        {
            windAzimuth = "SW";
        }
        else if( windBearing == 270 )
        {
            windAzimuth = "W";
        }
        else if( windBearing < 360 )
        {
            windAzimuth = "NW";
        }

        return windAzimuth;
    }
}
