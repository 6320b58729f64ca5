/*
 * Tests the forecast path from WeatherForecastLoader.open, which fetches the forecast and then
 * starts the forecast screen, so the activity is built from the intent the application started.
 * Expected values are read back from the server's "weather" store. The day profile for each date
 * is picked with a day-of-year rule. The second test makes the server refuse the forecast key and
 * checks that only a toast follows.
 */
package com.tordeno.android.golfer.weather;

import static com.tordeno.android.golfer.support.Club.WINDOWS;
import static com.tordeno.android.golfer.support.Club.find;
import static com.tordeno.android.golfer.support.Club.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import clubserver.ClubServer;

/** The weather forecast: fetched through WeatherForecastService from the stand-in the settings name, then shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WeatherForecastTest {
    private ClubServer server;
    private Application app;

    @Before
    public void setUp() {
        WINDOWS.clear();
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
    }

    @Test
    public void forecastForTheClubShowsTodayAndTheWeekAhead() {
        // Latitude and longitude are passed as strings; the screen is started from the
        // application, so it is the application's shadow queue that is awaited.
        WeatherForecastLoader.open(app, "Weather", "", "At the club", "Course open", "33.5", "-111.9");
        Club.await(() -> frame() && Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class, intent).setup().get();

        JsonObject place = server.store().area("weather").getAsJsonArray("places").get(0).getAsJsonObject();
        JsonArray days = place.getAsJsonArray("days");
        // The expected profile is the day of year in the club's zone modulo the number of
        // profiles; with 7 profiles, day 100 would give index 100 % 7 = 2. Using another zone
        // could pick a different day near midnight.
        LocalDate today = LocalDate.now(ZoneId.of("America/Phoenix"));
        JsonObject todayProfile = days.get(today.getDayOfYear() % days.size()).getAsJsonObject();
        JsonObject tomorrowProfile = days.get(today.plusDays(1).getDayOfYear() % days.size()).getAsJsonObject();

        assertEquals("At the club", ((TextView) activity.findViewById(R.id.dsweather_top_textview)).getText().toString());
        assertEquals(todayProfile.get("low").getAsInt() + "°", ((TextView) activity.findViewById(R.id.dsweather_daily_low_temp)).getText().toString());
        assertEquals(todayProfile.get("summary").getAsString(), ((TextView) activity.findViewById(R.id.dsweather_daily_forecast_summary)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.dsweather_tab_layout);
        // Seven day tabs are expected, the first being today, and the hourly list holds 24
        // entries.
        assertEquals(7, tabs.getTabCount());
        LinearLayout details = activity.findViewById(R.id.dsweather_daily_details_container);
        assertNotNull(find(details, "Air Quality Index"));
        assertEquals(24, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.dsweather_hourly_recyclerview)).getAdapter().getItemCount());

        // Selecting tab 1 switches the daily values to tomorrow's profile; that day's details drop
        // the air quality row and show a sunset time.
        tabs.getTabAt(1).select();
        assertEquals(tomorrowProfile.get("high").getAsInt() + "°", ((TextView) activity.findViewById(R.id.dsweather_daily_high_temp)).getText().toString());
        assertTrue(find(details, "Air Quality Index") == null && find(details, "Sunset Time") != null);

        // Only days whose stored intensity is exactly 0.02 are checked, so if none falls within
        // the seven tabs the loop asserts nothing.
        for (int i = 0; i < tabs.getTabCount(); i++) { // the rainy day's amount is not rounded away
            if (days.get(today.plusDays(i).getDayOfYear() % days.size()).getAsJsonObject().get("precipIntensity").getAsDouble() == 0.02) {
                tabs.getTabAt(i).select();
                assertNotNull(find(details, "0.48 inches"));
            }
        }
    }

    @Test
    public void aKeyTheServiceRefusesShowsAnErrorAndNoScreen() {
        // An empty array under the forecast key is what this test uses to make the service refuse
        // the request.
        server.store().area("weather").getAsJsonObject("keys").add("forecast", new JsonArray());
        WeatherForecastLoader.open(app, "Weather", "", "", "", "33.5", "-111.9");
        Club.await(() -> frame() && ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, the forecast could not be loaded at this time", ShadowToast.getTextOfLatestToast());
        // No screen is started, so the application's queue is empty after the toast.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
