/*
 * Holds a forecast that Gson reads into nested objects, and sends it through a Parcel by hand,
 * field by field. The currently, hourly and daily objects start non-null so the Parcel constructor
 * can fill them directly. writeToParcel copes with any of them, or with either list, being null:
 * it writes -1 for a missing list and default values for missing current conditions. The
 * constructor and writeToParcel must read and write the same values in the same order, or every
 * value after the first mismatch is read into the wrong field.
 */
package com.tordeno.android.golfer.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A forecast for one place: the current conditions, the coming hours and the coming days. Times
 * are Unix seconds, temperatures in the units asked for, the time zone an IANA name.
 */
public class WeatherForecast implements Parcelable
{
    @SerializedName( "timezone" )
    public String timezone;

    /**
     * These three initializers give the Parcel constructor objects to write into; it assigns their
     * fields without checking for null.
     */
    @SerializedName( "currently" )
    public WeatherCurrentForecast currently = new WeatherCurrentForecast();

    @SerializedName( "hourly" )
    public WeatherHourlyForecast hourly = new WeatherHourlyForecast();

    @SerializedName( "daily" )
    public WeatherDailyForecast daily = new WeatherDailyForecast();

    public static class WeatherCurrentForecast
    {
        @SerializedName( "icon" )
        public String icon;

        @SerializedName( "summary" )
        public String summary;

        @SerializedName( "temperature" )
        public double temperature;

        @SerializedName( "nearestStormDistance" )
        public int nearestStormDistance;
    }

    public static class WeatherHourlyForecast
    {
        @SerializedName( "summary" )
        public String summary;

        /**
         * May be null. It is parcelled as size -1 and read back as null.
         */
        @SerializedName( "data" )
        public ArrayList<WeatherHourlyForecastData> data;
    }

    public static class WeatherHourlyForecastData
    {
        @SerializedName( "time" )
        public long time;

        @SerializedName( "icon" )
        public String icon;

        @SerializedName( "temperature" )
        public double temperature;
    }

    public static class WeatherDailyForecast
    {
        /**
         * May be null. It is parcelled as size -1 and read back as null, just like the hourly
         * list.
         */
        @SerializedName( "data" )
        public ArrayList<WeatherDailyForecastData> data;
    }

    public static class WeatherDailyForecastData
    {
        @SerializedName( "time" )
        public long time;

        @SerializedName( "icon" )
        public String icon;

        @SerializedName( "summary" )
        public String summary;

        @SerializedName( "temperatureLow" )
        public double temperatureLow;

        @SerializedName( "temperatureHigh" )
        public double temperatureHigh;

        @SerializedName( "precipProbability" )
        public double precipProbability;

        @SerializedName( "precipIntensity" )
        public double precipIntensity;

        @SerializedName( "windBearing" )
        public int windBearing;

        @SerializedName( "windSpeed" )
        public double windSpeed;

        @SerializedName( "visibility" )
        public double visibility;

        @SerializedName( "uvIndex" )
        public int uvIndex;

        @SerializedName( "sunriseTime" )
        public long sunriseTime;

        @SerializedName( "sunsetTime" )
        public long sunsetTime;
    }

    /**
     * Read order must match writeToParcel. A list travels as its size (-1 for none) and then its
     * items field by field.
     */
    protected WeatherForecast( Parcel in )
    {
        // Reads in exactly the writer's order: timezone, the four current values, the hourly
        // summary, then the hourly list and the daily list.
        timezone = in.readString();

        currently.icon = in.readString();
        currently.summary = in.readString();
        currently.temperature = in.readDouble();
        currently.nearestStormDistance = in.readInt();

        // Read even when the writer had no hourly object; in that case it comes back null.
        hourly.summary = in.readString();
        // A size of -1 leaves hourly.data null and 0 gives an empty list, so null and empty stay
        // distinct across the Parcel.
        int hours = in.readInt();
        if( hours >= 0 )
        {
            hourly.data = new ArrayList<>();
            // Each hour is three values: a long time, a string icon and a double temperature.
            for( int i = 0; i < hours; i++ )
            {
                WeatherHourlyForecastData hour = new WeatherHourlyForecastData();
                hour.time = in.readLong();
                hour.icon = in.readString();
                hour.temperature = in.readDouble();
                hourly.data.add( hour );
            }
        }

        // The daily part has no summary in the Parcel, so its size comes straight after the last
        // hourly item.
        int days = in.readInt();
        if( days >= 0 )
        {
            daily.data = new ArrayList<>();
            for( int i = 0; i < days; i++ )
            {
                // Each day is thirteen values, in the fixed order below, which must match the
                // writer.
                WeatherDailyForecastData day = new WeatherDailyForecastData();
                day.time = in.readLong();
                day.icon = in.readString();
                day.summary = in.readString();
                day.temperatureLow = in.readDouble();
                day.temperatureHigh = in.readDouble();
                day.precipProbability = in.readDouble();
                day.precipIntensity = in.readDouble();
                day.windBearing = in.readInt();
                day.windSpeed = in.readDouble();
                day.visibility = in.readDouble();
                day.uvIndex = in.readInt();
                day.sunriseTime = in.readLong();
                day.sunsetTime = in.readLong();
                daily.data.add( day );
            }
        }
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // A null currently is written as an empty object: two null strings, 0.0 and 0. The reader
        // still finds its four values and builds empty current conditions.
        WeatherCurrentForecast current = currently != null ? currently : new WeatherCurrentForecast();
        dest.writeString( timezone );

        dest.writeString( current.icon );
        dest.writeString( current.summary );
        dest.writeDouble( current.temperature );
        dest.writeInt( current.nearestStormDistance );

        // A null hourly writes a null summary and then -1, so the reader gets an hourly with a
        // null summary and null data.
        dest.writeString( hourly != null ? hourly.summary : null );
        if( hourly == null || hourly.data == null )
        {
            dest.writeInt( -1 );
        }
        else
        {
            // For example, 24 hours write 24 and then 24 × (long, string, double), and the reader
            // loops 24 times.
            dest.writeInt( hourly.data.size() );
            for( WeatherHourlyForecastData hour : hourly.data )
            {
                dest.writeLong( hour.time );
                dest.writeString( hour.icon );
                dest.writeDouble( hour.temperature );
            }
        }

        // A null daily and a null daily.data both write -1, and the reader then leaves daily.data
        // null.
        if( daily == null || daily.data == null )
        {
            dest.writeInt( -1 );
        }
        else
        {
            dest.writeInt( daily.data.size() );
            for( WeatherDailyForecastData day : daily.data )
            {
                dest.writeLong( day.time );
                dest.writeString( day.icon );
                dest.writeString( day.summary );
                dest.writeDouble( day.temperatureLow );
                dest.writeDouble( day.temperatureHigh );
                dest.writeDouble( day.precipProbability );
                dest.writeDouble( day.precipIntensity );
                dest.writeInt( day.windBearing );
                dest.writeDouble( day.windSpeed );
                dest.writeDouble( day.visibility );
                dest.writeInt( day.uvIndex );
                dest.writeLong( day.sunriseTime );
                dest.writeLong( day.sunsetTime );
            }
        }
    }

    @Override
    public int describeContents()
    {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    public static final Creator<WeatherForecast> CREATOR = new Creator<WeatherForecast>()
    {
        @Override
        public WeatherForecast createFromParcel( Parcel in )
        {
            return new WeatherForecast( in );
        }

        @Override
        public WeatherForecast[] newArray( int size )
        {
            return new WeatherForecast[size];
        }
    };
}
