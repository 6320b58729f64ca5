package com.tordeno.android.golfer.resource.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of a resource's schedule (an entry of schedule_details), kept as the server sent it.
 */
public class ResourceDay {
    private final JSONObject details;

    private ResourceDay(JSONObject details) {
        this.details = details;
    }

    public static ResourceDay resourceDayWithJSON(JSONObject json) throws JSONException {
        if (json == null) throw new JSONException("no schedule day");
        return new ResourceDay(json);
    }
}
