/*
 * Models a bookable club resource with its schedule days and offers two asynchronous calls:
 * getResourceForId fetches and parses a resource by id, and requestResourceWithSize posts a
 * golfer's request for one. Both run a WebRequest against the configured API base URL and report
 * through a callback interface from onPostExecute, so results arrive later rather than as return
 * values. Parsing fills the public fields directly and turns each schedule entry into a
 * ResourceDay.
 */
package com.tordeno.android.golfer.resource.models;

import android.content.Context;
import android.util.Log;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resource {
    public String resourceName;
    public String resourceID;
    public Integer minLeadDays;
    public String resourceType;
    public String resourceDetails;
    public String resourceNotesPlaceholder;
    public String picturePath;
    /**
     * Starts empty so the list is non-null even when parsing fails and the callback receives a
     * blank Resource.
     */
    public ArrayList<ResourceDay> resourceDays = new ArrayList<>();

    public interface GetResourceCallback {
        void callback(Resource resource);
    }

    /**
     * Receives null on success and an error message otherwise.
     */
    public interface RequestResourceCallback {
        void callback(String errorMessage);
    }

    /**
     * Calls clients/{clientId}/resource/{id}; the callback always receives a Resource, which may
     * be blank or only partly filled.
     */
    public static void getResourceForId(String id, Context context, final Resource.GetResourceCallback resourceCallback) {
        String endpoint = String.format("clients/%s/resource/%s", Common.getClientID(context), id);
        new WebRequest(context, ApplicationPS.sharedInstance.getString(R.string.api_base_url)){
            @Override
            public void onPostExecute(String result) {
                Log.i("Result:", result );
                Resource resource = new Resource();
                JSONObject rootObject = null;

                // If the body is not JSON or lacks a "resource" object, rootObject becomes null
                // and the callback gets the blank Resource.
                try {
                    rootObject = new JSONObject(result);
                    rootObject = rootObject.getJSONObject("resource");
                } catch (JSONException e) {
                    e.printStackTrace();
                    rootObject = null;
                }

                if (rootObject != null) {
                    // Fields are filled in order and the first JSONException stops the rest: a
                    // missing "min_lead_days", for example, leaves resourceName and resourceID
                    // set, every later field null and the day list empty.
                    try {
                        resource.resourceName = rootObject.getString("resource_name");
                        resource.resourceID = rootObject.getString("client_resource_id");
                        resource.minLeadDays = rootObject.getInt("min_lead_days");
                        resource.resourceType = rootObject.getString("resource_type");
                        // getString turns a JSON null into the text "null", so a JSON null is
                        // stored as "".
                        if (rootObject.getString("resource_details") != null && !rootObject.isNull("resource_details")) {
                            resource.resourceDetails = rootObject.getString("resource_details");
                        } else {
                            resource.resourceDetails = "";
                        }
                        // An absent key, unlike a JSON null, makes getString throw and jumps to
                        // the catch below.
                        if (rootObject.getString("resource_notes_placeholder") != null && !rootObject.isNull("resource_notes_placeholder")) {
                            resource.resourceNotesPlaceholder = rootObject.getString("resource_notes_placeholder");
                        } else {
                            resource.resourceNotesPlaceholder = "";
                        }
                        if (rootObject.getString("picture_path") != null && !rootObject.isNull("picture_path")) {
                            resource.picturePath = rootObject.getString("picture_path");
                        } else {
                            resource.picturePath = "";
                        }
                        // Each entry becomes a ResourceDay via resourceDayWithJSON, keeping the
                        // server's order.
                        JSONArray scheduleDays = rootObject.getJSONArray("schedule_details");

                        for (int i = 0; i < scheduleDays.length(); i++) {
                            JSONObject scheduleDayJSON = scheduleDays.getJSONObject(i);
                            ResourceDay scheduleDay = ResourceDay.resourceDayWithJSON(scheduleDayJSON);
                            resource.resourceDays.add(scheduleDay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                resourceCallback.callback(resource);
            }
        }.execute(new String[]{endpoint, "true", "get"});
    }

    /**
     * Posts to golfers/{memberId}/resourcerequest/{resourceID}; caddie must be non-null because it
     * is unboxed when the body is built.
     */
    public static void requestResourceWithSize(Context context, String size, String type, Boolean caddie, String notes, String resourceID, String timeDate, String confirmation, final Resource.RequestResourceCallback requestResourceCallback) {
        WebRequest resourceInfo = new WebRequest(context, ApplicationPS.sharedInstance.getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                Log.i("Result:", result );
                // Uses the WebRequest's didError flag; every error yields the same fixed message.
                if (this.didError) {
                    requestResourceCallback.callback("error sending event request");
                } else {
                    requestResourceCallback.callback(null);
                }
            }
        };
        String endpoint = String.format("golfers/%s/resourcerequest/%s", Common.getMemberID(context), resourceID);
        JSONObject jsonFormat = new JSONObject();
        try {
            jsonFormat.put("size", size);
            // A null size, notes, confirmation, timeDate or type drops that key from the body.
            jsonFormat.put("notes", notes);
            jsonFormat.put("confirmation", confirmation);
            jsonFormat.put("time_date", timeDate);
            jsonFormat.put("type", type);
            // Sent as the text "Yes" or "No", not as a boolean.
            jsonFormat.put("caddie", caddie ? "Yes" : "No");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resourceInfo.execute(new String[]{endpoint, "true", "post", jsonFormat.toString(), "true"});
    }
}
