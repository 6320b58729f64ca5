/*
 * Models a club calendar event and holds two static network calls built on WebRequest, whose
 * results arrive in onPostExecute. getEventsForId fetches a client's calendar, turns each JSON
 * entry into a CalendarEvent and hands the list to a callback. requestEventWithSize posts a
 * member's reservation as JSON and reports an error string, or null on success. currentEvent is a
 * static slot read by CalendarRequestActivity, so it must be set before that screen opens.
 */
package com.tordeno.android.golfer.calendar.models;

import android.content.Context;
import android.util.Log;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {
    /**
     * Receives the parsed events; the list may be empty or hold only the entries parsed before a
     * failure.
     */
    public interface GetEventsCallback {
        void callback(ArrayList<CalendarEvent> extras);
    }
    /**
     * Receives null on success or an error message when the request failed.
     */
    public interface RequestEventsCallback {
        void callback(String error);
    }

    public String eventName;
    public String eventDetails;
    public Date eventDate;
    public String eventLocation;
    /**
     * Read as hours by CalendarRequestActivity.isDateBetween when it bounds the chosen time.
     */
    public Long duration;
    public String picturePath;
    public Boolean allowRequests;
    public Boolean allowTimeChoice;
    public Boolean allDayEvent;
    public String eventID;


    /**
     * One shared slot for the whole app; setting it replaces the previous event.
     */
    public static CalendarEvent currentEvent;


    static public void getEventsForId(String id, Context context, GetEventsCallback gotEvents) {

        WebRequest request = new WebRequest(context, ApplicationPS.sharedInstance.getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                Log.i("Result:", result);

                ArrayList<CalendarEvent> clubExtras = new ArrayList<>();
                JSONArray data;

                try {
                    JSONObject obj = new JSONObject(result);
                    // Invalid JSON or a missing "events" key leaves data null, which yields an
                    // empty list.
                    data = obj.getJSONArray("events");

                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
                if (data != null) {
                    try {
                        // A single try wraps the whole loop, so one bad field or date stops
                        // parsing; events added before it are kept and it and the rest are
                        // dropped.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            CalendarEvent event = new CalendarEvent();
                            event.eventID = item.getString("social_event_id");
                            event.eventName = item.getString("event_name");
                            // Parsed with a 24-hour pattern in the device's default time zone.
                            event.eventDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getString("event_date"));
                            event.duration = item.getLong("duration");
                            event.eventLocation = item.getString("event_location");
                            event.eventDetails = item.getString("event_description");
                            event.picturePath = item.getString("picture_path");

                            String allowRequest = item.getString("allow_requests");
                            // A flag is false when its text contains "0" or "null", true
                            // otherwise: "1" gives true, "0" gives false, and "10" also gives
                            // false.
                            if (allowRequest.contains("0") || allowRequest.contains("null")){
                                event.allowRequests = false;
                            } else {
                                event.allowRequests = true;
                            }

                            String allowTime = item.getString("allow_time_choice");
                            if (allowTime.contains("0") || allowTime.contains("null")){
                                event.allowTimeChoice = false;
                            } else {
                                event.allowTimeChoice = true;
                            }

                            String allDayEv = item.getString("all_day_event");
                            if (allDayEv.contains("0") || allDayEv.contains("null")){
                                event.allDayEvent = false;
                            } else {
                                event.allDayEvent = true;
                            }
                            clubExtras.add(event);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every response, success or not, so callers must treat an empty list as
                // the failure case.
                gotEvents.callback(clubExtras);
            }
        };
        // GET on clients/{client ID}/calendar/{id}.
        request.execute(String.format("clients/%s/calendar/%s", Common.getClientID(context), id),"true","get");
    }


    static public void requestEventWithSize(Context context,String size, String messages, String event_id, String confirmation, String time_date, boolean caddie, RequestEventsCallback requestEventsCallback) {
        WebRequest request = new WebRequest(context, ApplicationPS.sharedInstance.getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                Log.i("Result:", result);

                // didError is state set by WebRequest; the callback's only success signal is a
                // null argument.
                if (didError) {
                    requestEventsCallback.callback("error sending event request");
                } else {
                    requestEventsCallback.callback(null);
                }
            }
        };

        JSONObject params = new JSONObject();
        try {
            params.put("size", size);
            params.put("notes", messages);
            params.put("confirmation", confirmation);
            params.put("time_date", time_date);
            // As for resources, the caddie choice is sent as "Yes" or "No".
            params.put("caddie", caddie ? "Yes" : "No");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to golfers/{member ID}/eventrequest/{event_id}; the event ID travels in the path,
        // not in the JSON body.
        request.execute(String.format("golfers/%s/eventrequest/%s", Common.getMemberID(context), event_id),"true","post",params.toString(),"true");
    }


}
