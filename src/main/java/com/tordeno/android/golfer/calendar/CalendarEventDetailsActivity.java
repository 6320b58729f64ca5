/*
 * Fills a detail screen from the event in the static CalendarEvent.currentEvent, which the caller
 * must set before starting this activity. It shows the picture, name, location, details and date,
 * plus a request button when the event allows requests.
 */
package com.tordeno.android.golfer.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.calendar.models.CalendarEvent;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class CalendarEventDetailsActivity extends ProgressDialogActivity {

    private static final String TAG = "Calendar Event Details Activity";

    CalendarEvent event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_event_details);
        // Must be non-null here, because every view below reads from it.
        event = CalendarEvent.currentEvent;

        ImageView eventImage = findViewById(R.id.event_image);
        Log.d(TAG, "picture path: " + event.picturePath);
        // A null path or the literal text null shows the default icon. Otherwise Picasso loads the
        // path, with that icon as placeholder and on error.
        if (event.picturePath == null || event.picturePath.contentEquals("null")) {
            eventImage.setImageResource(R.drawable.user_profile_icon);
        } else {
            Log.d(TAG, "Calling Picasso for event details...");
            Picasso.get().load(event.picturePath)
                    .placeholder(R.drawable.user_profile_icon)
                    .error(R.drawable.user_profile_icon)
                    .into(eventImage);
        }

        TextView nameTV = findViewById(R.id.titleText);
        nameTV.setText(event.eventName);

        TextView locationTV = findViewById(R.id.location_text);
        locationTV.setText(event.eventLocation);

        TextView detailsTV = findViewById(R.id.details_text);
        detailsTV.setText(event.eventDetails);

        TextView dateTV = findViewById(R.id.time_text);
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Unlike the list rows, all-day events here include the year. Timed events use the same
        // short pattern as the list.
        if (event.allDayEvent) {
            sdf.applyPattern("MMMM d, yyyy");
        } else {
            sdf.applyPattern("MMM d 'at' h:mm a");
        }
        dateTV.setText(sdf.format(event.eventDate));

        Button requestBtn = findViewById(R.id.request_btn);

        // The button opens the request screen and leaves CalendarEvent.currentEvent pointing at
        // the event shown here.
        if (event.allowRequests) {
            requestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CalendarEventDetailsActivity.this, CalendarRequestActivity.class);
                    startActivity(i);
                }
            });
        } else {
            // GONE removes the button and its space from the layout when requests are not allowed.
            requestBtn.setVisibility(View.GONE);
        }

    }
}
