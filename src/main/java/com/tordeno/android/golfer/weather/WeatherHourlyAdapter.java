/*
 * Binds up to 24 hourly forecast entries to the weather screen's horizontal strip, one item per
 * hour showing a time label, an icon and a temperature. Items are inflated once per ViewHolder and
 * rebound by position, and the forecast's time-zone ID decides how each hour is labelled.
 */
package com.tordeno.android.golfer.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherHourlyAdapter extends RecyclerView.Adapter<WeatherHourlyAdapter.ViewHolder>
{
    // Variables -----------------------------------------------------------------------------------------------------
    private Context                                     mContext;
    private LayoutInflater                              mLayoutInflater;
    private ArrayList<WeatherForecast.WeatherHourlyForecastData>    mData;
    /**
     * Time-zone ID taken from the forecast; TimeZone.getTimeZone falls back to GMT for an ID it
     * does not recognise.
     */
    private String                                      mTimeZone;

    // Constructors --------------------------------------------------------------------------------------------------
    public WeatherHourlyAdapter( Context context, ArrayList<WeatherForecast.WeatherHourlyForecastData> data, String timeZone )
    {
        mLayoutInflater = LayoutInflater.from( context );
        mContext = context;
        mData = data;
        mTimeZone = timeZone;
    }

    // Overrides -----------------------------------------------------------------------------------------------------
    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i )
    {
        View view = mLayoutInflater.inflate( R.layout.activity_dsweather_hourly_item, viewGroup, false );
        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i )
    {
        WeatherForecast.WeatherHourlyForecastData hourlyForecast = mData.get( i );

        // Format time
        Date date = new Date( hourlyForecast.time * 1000L);
        // The pattern ha prints the hour and the AM/PM marker, e.g. 3PM, in the forecast's zone;
        // the time was converted from epoch seconds to milliseconds with 1000L.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "ha", Locale.getDefault() );
        simpleDateFormat.setTimeZone( TimeZone.getTimeZone( mTimeZone ) );
        String timeString = simpleDateFormat.format( date );

        // Update hourly views
        viewHolder.time.setText( timeString );
        // getForecastIconID needs a non-null icon string here; the hourly strip uses the small
        // icon variant.
        viewHolder.icon.setImageResource( WeatherUtilities.getForecastIconID( mContext, hourlyForecast.icon, false ) );
        viewHolder.temperature.setText( WeatherUtilities.getRoundedDoubleString( mContext, hourlyForecast.temperature ) );
    }

    @Override
    public int getItemCount()
    {
        // Caps the strip at one day: a 48-entry list shows only its first 24 hours, a shorter list
        // shows every entry, and an empty one shows nothing.
        if( mData.size() > 24 ) {
            return 24;
        }

        return mData.size();
    }

    // ViewHolder ----------------------------------------------------------------------------------------------------
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView time;
        ImageView icon;
        TextView temperature;

        /**
         * Looks up the three views once per inflated item, so binding only sets their contents.
         */
        public ViewHolder( View itemView )
        {
            super( itemView );
            time = itemView.findViewById( R.id.dsweather_hourly_item_time );
            icon = itemView.findViewById( R.id.dsweather_hourly_item_icon );
            temperature = itemView.findViewById( R.id.dsweather_hourly_item_temperature );
        }
    }
}
