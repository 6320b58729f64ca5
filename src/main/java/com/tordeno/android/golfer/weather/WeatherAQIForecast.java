/*
 * Holds the AQI value that Gson reads under "epa_aqi". It carries the value through a Parcel as a
 * one-byte presence flag, followed by the double only when a value is present.
 */
package com.tordeno.android.golfer.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The realtime air quality answer: the EPA air quality index.
 */
public class WeatherAQIForecast implements Parcelable
{
    @SerializedName( "epa_aqi" )
    public WeatherAQIValue aqi;

    public static class WeatherAQIValue
    {
        @SerializedName( "value" )
        public double value;
    }

    protected WeatherAQIForecast( Parcel in )
    {
        // A flag of 0 leaves aqi null, matching a forecast written without one; a flag of 1 means
        // a double follows.
        if( in.readByte() != 0 )
        {
            aqi = new WeatherAQIValue();
            aqi.value = in.readDouble();
        }
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // For example, aqi 42.0 writes byte 1 and then 42.0, while a null aqi writes only byte 0.
        dest.writeByte( (byte) (aqi != null ? 1 : 0) );
        if( aqi != null )
        {
            dest.writeDouble( aqi.value );
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<WeatherAQIForecast> CREATOR = new Creator<WeatherAQIForecast>()
    {
        @Override
        public WeatherAQIForecast createFromParcel( Parcel in )
        {
            return new WeatherAQIForecast( in );
        }

        @Override
        public WeatherAQIForecast[] newArray( int size )
        {
            return new WeatherAQIForecast[size];
        }
    };
}
