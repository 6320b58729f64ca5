/*
 * Gson-mapped summary of one newsfeed entry, as read by NewsfeedAdapter to draw a list row.
 * updateBasedOnNewsfeed copies the signup counts from a fuller NewsfeedData, so the row's seat
 * line can be refreshed without a new list item.
 */
package com.tordeno.android.golfer.newsfeed.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsfeedListItem implements Serializable {

    @SerializedName("display_date_local")
    public String displayDateLocal;

    @SerializedName("display_time_local")
    public String displayTimeLocal;

    /**
     * Unix time in seconds; NewsfeedAdapter compares it with the current time to decide whether
     * seat availability shows.
     */
    @SerializedName("display_timestamp")
    public int displayTimestamp;

    @SerializedName("hide_display_datetime")
    public boolean hideDisplayDatetime;

    @SerializedName("hide_spots_available")
    public boolean hideSpotsAvailable;

    @SerializedName("id")
    public int id;

    @SerializedName("image_height_pixels")
    public int imageHeightPixels;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_width_pixels")
    public int imageWidthPixels;

    @SerializedName("is_announcement")
    public boolean isAnnouncement;

    @SerializedName("max_signups")
    public int maxSignups;

    @SerializedName("name")
    public String name;

    /**
     * Mapped from the JSON "description" key, not from "tagline".
     */
    @SerializedName("description")
    public String tagline;

    @SerializedName("total_signups_count")
    public int totalSignupsCount;

    // update signup counts from the given NewsfeedData
    public void updateBasedOnNewsfeed(NewsfeedData newsfeed) {
        totalSignupsCount = newsfeed.signupCount;
        maxSignups = newsfeed.maxSignups;
    }
}
