/*
 * Holds a booked or wait-listed session as mapped from JSON by Gson. It is Serializable, so it can
 * also travel in a Bundle. Two helpers build the start text shown in dialogs and check whether the
 * cancellation cutoff has passed, and the list screen uses that check before it calls a cancel
 * endpoint.
 */
package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.newsfeed.data.NewsfeedData;

import java.io.Serializable;
import java.net.URL;

public class BookedSession implements Serializable {
    @SerializedName("client_activity_session_id")
    public int activitySessionId;

    @SerializedName("activity_name")
    public String activityName;

    public String tags;

    @SerializedName("cell_identifier")
    public String cellIdentifier;

    @SerializedName("launch_action_id")
    public NewsfeedData.LaunchAction launchAction = NewsfeedData.LaunchAction.NONE;

    @SerializedName("launch_action_title")
    public String launchActionTitle;

    @SerializedName("info_url_button_title")
    public String infoUrlButtonTitle;

    @SerializedName("info_url_title")
    public String infoUrlTitle;

    @SerializedName("info_url")
    public URL infoUrl;

    @SerializedName("info_client_web_link_name")
    public String infoClientWebLinkName;

    @SerializedName("info_client_web_link_code")
    public String infoClientWebLinkCode;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_height_pixels")
    public int imageHeightPixels;

    @SerializedName("image_width_pixels")
    public int imageWidthPixels;

    @SerializedName("activity_description")
    public String activityDescription;

    @SerializedName("resource_name")
    public String resourceName;

    @SerializedName("resource_biography")
    public String resourceBiography;

    @SerializedName("resource_avatar_url")
    public String resourceAvatarUrl;

    @SerializedName("show_waitlist_spot")
    public boolean showWaitlistSpot;

    @SerializedName("party_size")
    public int partySize;

    @SerializedName("email_address")
    public String emailAddress;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("cost")
    public String cost;

    @SerializedName("client_activity_id")
    public int activityId;

    @SerializedName("start_date_local")
    public String startDateLocal;

    @SerializedName("start_time_local")
    public String startTimeLocal;

    @SerializedName("starts_at")
    public long startsAt;

    @SerializedName("end_date_local")
    public String endDateLocal;

    @SerializedName("end_time_local")
    public String endTimeLocal;

    @SerializedName("duration_minutes")
    public int durationMinutes;

    @SerializedName("location")
    public String location;

    // Number of seconds in UTC since January 1 1970 00:00:00
    @SerializedName("cancellation_stop_time")
    private long cancellationsStopAt;

    /**
     * Chooses the cancel endpoint and the wording of the confirmation dialog title on the list
     * screen.
     */
    @SerializedName("waitlisted")
    public boolean waitlisted;

    @SerializedName("ordinal")
    public int ordinal;

    @SerializedName("max_signups")
    public int maxSignups;
    @SerializedName("public_roster")
    public boolean publicRosterEnabled;

    @SerializedName("attendees_public")
    public boolean attendeesPublic;

    @SerializedName("info_url_is_external")
    public boolean infoUrlIsExternal;

    @SerializedName("hide_spots_available")
    public boolean hideSpotsAvailable;

    @SerializedName("is_newsfeed")
    public boolean isNewsfeed;

    public String getStartDateTimeFormatted() {
        // Joins the local date and time with one space. A missing part is printed as "null",
        // because String.format writes a null %s argument as "null".
        return String.format("%s %s", this.startDateLocal, this.startTimeLocal);
    }

    public Boolean cancellationsBlocked() {
        // Divides the current time in milliseconds by 1000 to get seconds, the same unit as the
        // stop time. A stop time of 0, which is what an absent key gives, means no cutoff, so the
        // result is false. With a stop time of 1000 and the current time at 1001 seconds, the
        // result is true. The result is a boxed Boolean.
        return this.cancellationsStopAt > 0 && this.cancellationsStopAt < System.currentTimeMillis() / 1000;
    }
}
