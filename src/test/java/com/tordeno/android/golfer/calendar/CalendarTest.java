/*
 * Tests the club calendar against the local club server. The calendar is opened through its
 * launcher action and narrowed to today's events; then an event's details are opened and a
 * reservation request is sent. The request test checks that an empty party size is refused and
 * that a chosen time is clamped to the event's start. It also checks the fields the server
 * receives, and the calendar insert and closing message that follow. The last test picks a golf
 * event through the static CalendarEvent.currentEvent, which the request screen reads without an
 * intent.
 */
package com.tordeno.android.golfer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.activities.ActivitiesTest;
import com.tordeno.android.golfer.calendar.models.CalendarEvent;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import clubserver.ClubServer;

/** The club calendar: the month and a day's events, an event's details, and a reservation request. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private ClubServer server;

    @Before
    public void setUp() {
        server = Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
    }

    /** Opens the calendar, shows today's events and taps the first (Sunset Cocktails). */
    private CalendarActivity todaysFirstEvent() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                ActivitiesTest.launch("Club Calendar", "calendar", "main")).setup().get();
        ListView list = calendar.findViewById(R.id.list);
        Club.await(() -> list.getAdapter().getCount() >= 2); // this month's events
        calendar.findViewById(R.id.todayBtn).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick goes through the list's click listener, which starts the details
        // screen.
        shadowOf(list).performItemClick(0);
        return calendar;
    }

    @Test
    public void calendarShowsTodaysEventsAndTheirDetails() {
        CalendarActivity calendar = todaysFirstEvent();
        Intent details = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarEventDetailsActivity.class.getName(), details.getComponent().getClassName());
        CalendarEventDetailsActivity screen = Robolectric.buildActivity(CalendarEventDetailsActivity.class, details).setup().get();
        assertEquals("Sunset Cocktails", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Terrace", ((TextView) screen.findViewById(R.id.location_text)).getText().toString());
        // The request button is shown for this event, which the next test relies on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.request_btn).getVisibility());
    }

    @Test
    public void requestAReservationWithAPartySizeAndATimeInsideTheEvent() throws Exception {
        CalendarActivity calendar = todaysFirstEvent();
        CalendarEventDetailsActivity details = Robolectric.buildActivity(CalendarEventDetailsActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        // The button starts the request screen, which is then built from the intent that the
        // details screen recorded.
        details.findViewById(R.id.request_btn).performClick();
        CalendarRequestActivity request = Robolectric.buildActivity(CalendarRequestActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        JsonArray requests = server.store().area("calendar").getAsJsonArray("requests");

        // no party size: refused before anything is sent
        request.findViewById(R.id.request_btn).performClick();
        // The app's alert is titled Alert and is dismissed with its positive button; the empty
        // request list shows nothing reached the server.
        assertEquals("Alert", ActivitiesTest.confirm(request));
        assertEquals(0, requests.size());

        // a time after the event's end falls back to its start
        request.findViewById(R.id.time_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setHour(23);
        time.setMinute(30);
        picker.findViewById(R.id.date_time_set).performClick();
        // Formatted from CalendarEvent.currentEvent's start date in the same pattern the screen
        // shows, so equality proves the time fell back to the start.
        String start = new SimpleDateFormat("MMM dd, yyyy, hh:mm a").format(CalendarEvent.currentEvent.eventDate);
        assertEquals(start, ((TextView) request.findViewById(R.id.date_text)).getText().toString());

        ((EditText) request.findViewById(R.id.num_text)).setText("3");
        ((EditText) request.findViewById(R.id.notes_text)).setText("A table by the fire");
        request.findViewById(R.id.request_btn).performClick();
        // Waits until the server holds one request; the time is sent as the same formatted string
        // that was shown.
        Club.await(() -> requests.size() == 1);
        JsonObject sent = requests.get(0).getAsJsonObject();
        assertEquals(3, sent.get("size").getAsInt());
        assertEquals(start, sent.get("time_date").getAsString());
        assertEquals("Attending", sent.get("confirmation").getAsString());

        // peek leaves the intent recorded, so the next line can take it.
        Club.await(() -> shadowOf(request).peekNextStartedActivity() != null);
        Intent insert = shadowOf(request).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // After the calendar insert returns, the app shows its Message alert, and confirming it
        // closes the screen.
        shadowOf(request).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals("Message", ActivitiesTest.confirm(request));
        assertTrue(request.isFinishing());
    }

    @Test
    public void aGolfEventRequestCarriesTheCaddieChoice() {
        List<CalendarEvent> events = new ArrayList<>();
        // Events for calendar id "main" are fetched from the server and handed to the callback
        // asynchronously, hence the wait.
        CalendarEvent.getEventsForId("main", RuntimeEnvironment.getApplication(), events::addAll);
        Club.await(() -> !events.isEmpty());
        for (CalendarEvent event : events) {
            // If several events have this name, the last one in the list is chosen.
            if (event.eventName.equals("Golf Scramble")) CalendarEvent.currentEvent = event;
        }
        // Built with no intent, because the screen reads the chosen event from currentEvent.
        CalendarRequestActivity request = Robolectric.buildActivity(CalendarRequestActivity.class).setup().get();
        Switch caddie = request.findViewById(R.id.caddie_switch);
        // The caddie option is shown for this golf event.
        assertEquals(View.VISIBLE, request.findViewById(R.id.caddie).getVisibility());
        caddie.setChecked(true);
        ((EditText) request.findViewById(R.id.num_text)).setText("4");
        request.findViewById(R.id.request_btn).performClick();
        JsonArray requests = server.store().area("calendar").getAsJsonArray("requests");
        Club.await(() -> requests.size() == 1);
        // A checked switch is sent as the string "Yes".
        assertEquals("Yes", requests.get(0).getAsJsonObject().get("caddie").getAsString());
    }
}
