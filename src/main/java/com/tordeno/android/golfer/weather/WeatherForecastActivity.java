/*
 * Shows a weather screen built from intent extras: a header image and two text lines, current
 * conditions, a horizontal hourly strip and a tabbed list of daily details. onCreate reads the
 * forecast and the optional air-quality parcelables, then setupUI wires every view once. The daily
 * section is filled by updateDailyForecastDetails, which appends one row at a time through
 * addDailyForecastDetail. A tab change clears the detail container, stores the new index in
 * mCurrentTabSelection and rebuilds it, and that index also decides whether the today-only rows
 * appear. A layout listener, armed by mScroll after the first tab change, pads the bottom
 * container so the daily section can be scrolled to the top.
 */
package com.tordeno.android.golfer.weather;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own tab listener, so the daily tabs drive the detail rows; the listener methods
 * below rely on fields that setupUI assigns.
 */
public class WeatherForecastActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener
{
    // Variables -------------------------------------------------------------------------------------------------------
    public static final String WEATHER_TITLE        = "ds_weather_title";
    /**
     * Holds a drawable resource name, not an ID; setupUI resolves it by name and hides the header
     * image when no drawable matches.
     */
    public static final String WEATHER_IMAGE        = "ds_weather_image";
    public static final String WEATHER_TOP_TEXT     = "ds_weather_top_text";
    public static final String WEATHER_BOTTOM_TEXT  = "ds_weather_bottom_text";
    /**
     * Parcelable forecast that the screen needs to be present, since setupUI reads its currently,
     * hourly and daily parts directly.
     */
    public static final String WEATHER_FORECAST     = "ds_weather_forecast";
    /**
     * Optional air-quality parcelable; when it is absent, the Air Quality Index row is left out.
     */
    public static final String WEATHER_AQI_FORECAST = "ds_weather_aqi_forecast";

    private WeatherForecast         mForecast;
    private WeatherAQIForecast      mAQIForecast;
    /**
     * Index into mForecast.daily.data, kept equal to the selected tab position; 0 is today, the
     * only day that shows the air-quality and nearest-storm rows.
     */
    private int                     mCurrentTabSelection = 0;
    private ImageView               mDailyForecastImageView;
    private TextView                mDailyForecastSummaryTextView;
    private TextView                mDailyLowTempTextView;
    private TextView                mDailyHighTempTextView;
    private LinearLayout            mDailyDetailContainer;
    private TabLayout               mDailyTabLayout;
    private LinearLayout            mBottomContainer;
    private ScrollView              mScrollView;
    private View                    mBottomDividerView;

    /**
     * Bottom padding last applied by the layout listener; subtracting it from the container height
     * gives the height of the content alone.
     */
    private int             previousPadding = 0;
    /**
     * Stays false until the user first switches tabs, so the padding listener leaves the initial
     * layout alone.
     */
    private boolean         mScroll         = false;

    // Overrides -------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_dsweather_forecast );

        // getParcelableExtra returns null for a missing key; mAQIForecast is null-checked later,
        // but mForecast is dereferenced throughout setupUI.
        mForecast       = getIntent().getParcelableExtra( WEATHER_FORECAST );
        mAQIForecast    = getIntent().getParcelableExtra( WEATHER_AQI_FORECAST );

        // setupUI reads both forecast fields, so it runs only after the extras are loaded.
        setupUI();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Runs on every resume, so each return to this screen reports it to analytics again under
        // the name Weather.
        firebaseAnalytics.setCurrentScreen(this, "Weather", null);
    }

    // Methods ---------------------------------------------------------------------------------------------------------
    private void setupUI()
    {
        // Customize Toolbar
        Toolbar toolbar = findViewById( R.id.dsweather_toolbar );
        toolbar.setBackgroundColor( ApplicationPS.sharedInstance.getMenuSectionColor() );
        setSupportActionBar( toolbar );

        ImageView backImageView = findViewById( R.id.ds_weather_back_image );
        backImageView.setColorFilter( ApplicationPS.sharedInstance.getMenuSectionFontColor() );

        TextView toolbarTextview = findViewById( R.id.dsweather_toolbar_title );
        toolbarTextview.setText( getIntent().getStringExtra( WEATHER_TITLE ) );

        // Customize Views
        mScrollView = findViewById( R.id.dsweather_scrollview );
        mScrollView.setOverScrollMode( View.OVER_SCROLL_NEVER );

        mBottomContainer = findViewById( R.id.dsweather_bottom_container );

        ImageView topImageView = findViewById( R.id.dsweather_top_imageview );

        // getIdentifier looks the name up among the app's drawables and returns 0 when nothing
        // matches, which the else branch handles by hiding the view.
        int drawableId = getResources().getIdentifier( getIntent().getStringExtra( WEATHER_IMAGE ),
                "drawable", getPackageName() );

        if( drawableId != 0 )
        {
            topImageView.setImageResource( drawableId );
        }
        else
        {
            topImageView.setVisibility( View.GONE );
        }

        TextView topTextView = findViewById( R.id.dsweather_top_textview );
        topTextView.setTextColor( ApplicationPS.sharedInstance.getMenuSectionColor() );
        topTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );
        topTextView.setText( getIntent().getStringExtra( WEATHER_TOP_TEXT ) );

        TextView bottomTextView = findViewById( R.id.dsweather_bottom_textview );
        bottomTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );
        bottomTextView.setText( getIntent().getStringExtra( WEATHER_BOTTOM_TEXT ) );

        ImageView currentForecastLogoImageView = findViewById( R.id.dsweather_current_forecast_logo );

        // getForecastIconID calls contains on the icon string, so it is called only when the icon
        // is present; current conditions use the large variant.
        if( mForecast.currently.icon != null )
        {
            currentForecastLogoImageView.setImageResource( WeatherUtilities.getForecastIconID( this,
                    mForecast.currently.icon, true ) );
        }

        TextView currentForecastSummaryTextView = findViewById( R.id.dsweather_current_forecast_summary );
        currentForecastSummaryTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.BOLD ) );

        if( mForecast.currently.summary != null )
        {
            // The temperature is rounded up, e.g. 68.1 becomes 69, and passed as the first format
            // argument, with the summary as the second.
            String tempString = WeatherUtilities.getRoundedDoubleString( this, mForecast.currently.temperature );

            currentForecastSummaryTextView.setText( getString( R.string.weather_current_summary, tempString,
                            mForecast.currently.summary ) );
        }

        RecyclerView hourlyRecyclerView = findViewById( R.id.dsweather_hourly_recyclerview );
        hourlyRecyclerView.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL,
                false ) );

        if( mForecast.hourly.data != null )
        {
            // The adapter gets its own copy of the hourly list and the forecast's time-zone ID, so
            // hour labels use that zone rather than the device's.
            WeatherHourlyAdapter weatherHourlyAdapter = new WeatherHourlyAdapter( this,
                    new ArrayList<>( mForecast.hourly.data ), mForecast.timezone );

            hourlyRecyclerView.setAdapter( weatherHourlyAdapter );
        }

        TextView hourlySummaryTextView = findViewById( R.id.dsweather_hourly_summary );
        hourlySummaryTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.BOLD ) );

        if( mForecast.hourly.summary != null )
        {
            hourlySummaryTextView.setText( mForecast.hourly.summary );
        }

        mDailyForecastImageView         = findViewById( R.id.dsweather_daily_forecast_logo );

        // mCurrentTabSelection is still 0 here, so the header shows today's icon; the size check
        // keeps get from throwing on an empty daily list.
        if( mForecast.daily.data != null && mForecast.daily.data.size() > 0
                && mForecast.daily.data.get( mCurrentTabSelection ).icon != null )
        {
            mDailyForecastImageView.setImageResource( WeatherUtilities.getForecastIconID( this,
                    mForecast.daily.data.get( mCurrentTabSelection ).icon, false ) );
        }

        mDailyForecastSummaryTextView   = findViewById( R.id.dsweather_daily_forecast_summary );
        mDailyForecastSummaryTextView.setTypeface( ApplicationPS.sharedInstance
                .getCustomFont( FontType.MEDIUM ) );

        if( mForecast.daily.data != null && mForecast.daily.data.size() > 0
                && mForecast.daily.data.get( mCurrentTabSelection ).summary != null )
        {
            mDailyForecastSummaryTextView.setText( mForecast.daily.data.get( mCurrentTabSelection ).summary );
        }

        TextView dailyLowHeader = findViewById( R.id.dsweather_daily_low_header );
        dailyLowHeader.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );

        TextView dailyHighHeader = findViewById( R.id.dsweather_daily_high_header );
        dailyHighHeader.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );

        // The tab bar, low/high views and detail container are set up only when at least one day
        // exists; with an empty list these fields stay null and no tab listener is registered.
        if( mForecast.daily.data != null && mForecast.daily.data.size() > 0 )
        {
            mDailyLowTempTextView   = findViewById( R.id.dsweather_daily_low_temp );
            mDailyLowTempTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );
            // Low and high are read from day 0 directly; the updateDailyForecastDetails call below
            // sets them again for the same day.
            mDailyLowTempTextView.setText( WeatherUtilities.getRoundedDoubleString( this,
                    mForecast.daily.data.get( 0 ).temperatureLow ) );

            mDailyHighTempTextView   = findViewById( R.id.dsweather_daily_high_temp );
            mDailyHighTempTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );
            mDailyHighTempTextView.setText( WeatherUtilities.getRoundedDoubleString( this,
                    mForecast.daily.data.get( 0 ).temperatureHigh ) );

            mDailyTabLayout = findViewById( R.id.dsweather_tab_layout );
            mDailyTabLayout.setTabTextColors( Color.BLACK,
                    ApplicationPS.sharedInstance.getMenuSectionFontColor() );
            mDailyTabLayout.setSelected( true );
            mDailyTabLayout.setTabRippleColor( null );
            // The listener is registered before the tabs are added: TabLayout selects the first
            // tab added, so onTabSelected fires for position 0 and gives it the pill background,
            // while the equal index skips the rebuild, which matters because mDailyDetailContainer
            // is not assigned yet.
            mDailyTabLayout.addOnTabSelectedListener( this );

            populateDailyTabs();

            mDailyDetailContainer = findViewById( R.id.dsweather_daily_details_container );
            // Runs after every relayout of the detail container; once mScroll is set, it grows the
            // bottom padding so the content is at least as tall as the scroll view, letting
            // smoothScrollTo bring the daily section to the top even when few rows follow it.
            mDailyDetailContainer.addOnLayoutChangeListener( ( v, left, top, right, bottom, oldLeft, oldTop,
                                                               oldRight, oldBottom ) ->
            {
                if( mScroll )
                {
                    // Get the height of the scrollview
                    int scrollViewHeight = mScrollView.getHeight();

                    // Get the height of the bottom scrollview container
                    int bottomContainerHeight = mBottomContainer.getHeight();

                    // Compute things to set padding
                    if( (bottomContainerHeight - previousPadding) < scrollViewHeight )
                    {
                        // Compute new padding
                        int padding = scrollViewHeight - bottomContainerHeight;

                        // The padding is the gap between the scroll view and the container's
                        // current height, which already includes earlier padding; e.g. a 1000 px
                        // scroll view and a 700 px container with no earlier padding give 300. A
                        // zero or negative gap leaves the padding unchanged.
                        if( padding > 0 )
                        {
                            // Update padding
                            previousPadding = padding;
                            mBottomContainer.setPadding( 0, 0, 0, padding );
                        }
                    }
                }
            } );

            // First fill of the detail rows, for today; the container is still empty here, so
            // nothing needs clearing.
            updateDailyForecastDetails( mForecast.daily.data.get( mCurrentTabSelection ) );
        }

        // Get bottom divider
        mBottomDividerView = findViewById( R.id.dsweather_bottom_divider );
    }

    /**
     * Sets the header icon, summary and low/high for one day, then appends its detail rows in a
     * fixed order, with only the final row losing its divider. It only appends, so the caller must
     * clear mDailyDetailContainer first, as onTabSelected does.
     */
    private void updateDailyForecastDetails( WeatherForecast.WeatherDailyForecastData dailyForecast )
    {
        if( dailyForecast.icon != null )
        {
            mDailyForecastImageView.setImageResource( WeatherUtilities.getForecastIconID( this,
                    dailyForecast.icon, false ) );
        }

        if( dailyForecast.summary != null )
        {
            mDailyForecastSummaryTextView.setText( dailyForecast.summary );
        }

        mDailyLowTempTextView.setText( WeatherUtilities.getRoundedDoubleString( this,
                dailyForecast.temperatureLow ) );
        mDailyHighTempTextView.setText( WeatherUtilities.getRoundedDoubleString ( this,
                dailyForecast.temperatureHigh ) );

        // The #% pattern multiplies by 100 and drops decimals, so a probability of 0.35 shows as
        // 35%; the next row scales hourly intensity by 24, so 0.05 shows as 1.2 inches.
        addDailyForecastDetail( "Chance of Rain", new DecimalFormat( "#%" )
                        .format( dailyForecast.precipProbability ), false );

        // Hourly intensity over a full day
        addDailyForecastDetail( "Amount of Rain", (new DecimalFormat( "0.##" )
                .format( dailyForecast.precipIntensity * 24 ) + " inches"), false);

        // Air quality is a single reading rather than a per-day value, so it shows only on the
        // today tab and only when that data arrived.
        if( mAQIForecast != null && mCurrentTabSelection == 0 )
        {
            String aqi = WeatherUtilities.getAQIString( this, mAQIForecast.aqi.value );
            addDailyForecastDetail( "Air Quality Index", aqi, false );
        }

        // Wind direction and speed
        addDailyForecastDetail( "Wind Speed", getString( R.string.weather_wind_speed,
                WeatherUtilities.getWindDirection( dailyForecast.windBearing ), String.valueOf( Math.round
                        ( dailyForecast.windSpeed ) ) ), false );

        // Nearest Storm
        if( mCurrentTabSelection == 0 )
        {
            // Uses current conditions rather than the selected day's data, and shows only for the
            // first tab.
            addDailyForecastDetail( "Nearest Storm", mForecast.currently.nearestStormDistance + " miles", false );
        }

        // Visibility
        addDailyForecastDetail( "Visibility", (int) dailyForecast.visibility + " miles", false );

        // UV Index
        addDailyForecastDetail( "UV Index", String.valueOf( dailyForecast.uvIndex ), false );

        // Format sunrise / sunset time
        SimpleDateFormat timeFormat = new SimpleDateFormat( "h:mma", Locale.getDefault() );
        // Sunrise and sunset are formatted in the forecast's time zone, e.g. 6:42AM; multiplying
        // by 1000L turns the epoch seconds into the milliseconds Date expects, using long
        // arithmetic.
        timeFormat.setTimeZone( TimeZone.getTimeZone( mForecast.timezone ) );

        // Sunrise Time
        String sunriseTime = timeFormat.format( new Date( dailyForecast.sunriseTime * 1000L ) );
        addDailyForecastDetail( "Sunrise Time", sunriseTime, false );

        // Sunset Time
        String sunsetTime = timeFormat.format( new Date( dailyForecast.sunsetTime * 1000L ) );
        // Passing true hides the divider on this last row only.
        addDailyForecastDetail( "Sunset Time", sunsetTime, true );
    }

    /**
     * Inflates one title/description row and appends it to mDailyDetailContainer; inflating
     * against the container without attaching lets the row take the container's layout params
     * before addView adds it.
     */
    private void addDailyForecastDetail( String title, String description, boolean hideDivider )
    {
        View detailView = LayoutInflater.from( this ).inflate( R.layout
                .newsfeed_event_detail_view, mDailyDetailContainer, false );

        TextView titleTextView = detailView.findViewById( R.id.newsfeed_event_detail_title );
        titleTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.MEDIUM ) );
        titleTextView.setText( title );

        TextView descriptionTextView = detailView.findViewById( R.id.newsfeed_event_detail_description );
        descriptionTextView.setTypeface( ApplicationPS.sharedInstance.getCustomFont( FontType.REGULAR ) );
        descriptionTextView.setTextColor( Color.BLACK );
        descriptionTextView.setText( description );

        if( hideDivider )
        {
            View dividerView = detailView.findViewById( R.id.newsfeed_event_detail_divider );
            dividerView.setVisibility( View.GONE );
        }

        mDailyDetailContainer.addView( detailView );
    }

    /**
     * Adds one tab per daily entry in list order, so a tab's position is the same index used into
     * mForecast.daily.data. Positions 0 and 1 get fixed labels, and later days use the full
     * weekday name in the device locale, computed in the forecast's time zone; a seven-day list
     * gives Today, Tomorrow and five weekday names.
     */
    private void populateDailyTabs()
    {
        // Iterate through forecast data to build tabs
        for( int i = 0; i < mForecast.daily.data.size(); i++ )
        {
            if( i == 0 )
            {
                // Today
                mDailyTabLayout.addTab( mDailyTabLayout.newTab().setText( "Today" ) );
            }
            else if( i == 1 )
            {
                // Tomorrow
                mDailyTabLayout.addTab( mDailyTabLayout.newTab().setText( "Tomorrow" ) );
            }
            else
            {
                // Get day of week
                Date date = new Date( mForecast.daily.data.get( i ).time * 1000L );
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "EEEE", Locale.getDefault() );
                simpleDateFormat.setTimeZone( TimeZone.getTimeZone( mForecast.timezone ) );
                String dayOfWeek = simpleDateFormat.format( date );

                // Add day of week tab
                mDailyTabLayout.addTab( mDailyTabLayout.newTab().setText( dayOfWeek ) );
            }
        }
    }

    // Listeners -------------------------------------------------------------------------------------------------------
    public void onBackButtonClicked( View view )
    {
        finish();
    }

    /**
     * Styles the chosen tab and, only when the position actually changed, rebuilds the daily
     * details for that day.
     */
    @Override
    public void onTabSelected( TabLayout.Tab tab )
    {
        // Update tab
        GradientDrawable bgShape = ( GradientDrawable ) ContextCompat.getDrawable( this,
                R.drawable.pill_tab_background );

        if( bgShape != null )
        {
            // mutate gives this tab its own drawable state, so the colour filter does not carry
            // over to other uses of the same resource; SRC replaces the shape's own colour with
            // the section colour.
            bgShape.mutate().setColorFilter(
                    ApplicationPS.sharedInstance.getMenuSectionColor(),
                    PorterDuff.Mode.SRC );

            tab.view.setBackground( bgShape );
        }

        // The automatic first selection reaches here with the same position and skips the rebuild.
        if( tab.getPosition() != mCurrentTabSelection )
        {
            mDailyDetailContainer.removeAllViews();

            mCurrentTabSelection = tab.getPosition();
            // Arms the padding listener before the new rows are added, so the relayout they
            // trigger pads the container.
            mScroll = true;
            updateDailyForecastDetails( mForecast.daily.data.get( mCurrentTabSelection ) );

            // Scroll daily forecast section to top
            mScrollView.post( () ->
            {
                // Posted so it runs after the new rows are laid out; scrolling to the divider's
                // bottom edge puts the daily section at the top of the scroll view.
                mScrollView.smoothScrollTo( 0, mBottomDividerView.getBottom() );
            } );
        }
    }

    /**
     * Restores the unselected background, replacing the pill that onTabSelected set.
     */
    @Override
    public void onTabUnselected( TabLayout.Tab tab )
    {
        // Update tab
        tab.view.setBackground( ContextCompat.getDrawable( this, R.drawable.shadow_test ) );
    }

    /**
     * Reselection needs no work, because the details shown already belong to that tab.
     */
    @Override
    public void onTabReselected( TabLayout.Tab tab )
    {

    }
}
