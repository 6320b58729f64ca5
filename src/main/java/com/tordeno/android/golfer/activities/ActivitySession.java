/*
 * Gson model of one bookable activity session, with fields mapped from snake_case JSON names. It
 * also adds helpers that derive fullness, spots left and waitlist eligibility from the capacity
 * and count fields. The list screen reads these helpers to route clicks and changes
 * inMyActivities, inMyWaitlist and the counts locally after a signup.
 */
package com.tordeno.android.golfer.activities;

import com.google.gson.annotations.SerializedName;

public class ActivitySession {
    @SerializedName("client_activity_id")
    public int activityId;
    @SerializedName("client_activity_session_id")
    public int activitySessionId;
    @SerializedName("reservation_resource_code")
    public String reservationResourceCode;
    @SerializedName("resource_name")
    public String resourceName;
    public String tags;
    @SerializedName("starts_at")
    public long startsAt;
    @SerializedName("start_time_local")
    public String startTimeLocal;
    /**
     * Compared case-insensitively with dates the list screen formats as M/d/yyyy, so it must use
     * that format to match a picker day.
     */
    @SerializedName("start_date_local")
    public String startDateLocal;
    @SerializedName("duration_minutes")
    public int durationMinutes;
    @SerializedName("day_of_month")
    public int dayOfMonth;
    @SerializedName("week_ordinal")
    public int weekOrdinal;
    @SerializedName("weekday_ordinal")
    public int weekdayOrdinal;
    @SerializedName("activity_name")
    public String activityName;
    @SerializedName("registration_client_form_name")
    public String registrationClientFormName;
    @SerializedName("registration_client_form_code")
    public String registrationClientFormCode;
    @SerializedName("resource_avatar_url")
    public String resourceAvatarUrl;
    @SerializedName("visual_style")
    public String visualStyle;
    @SerializedName("activity_description")
    public String activityDescription;
    @SerializedName("max_party_size")
    public int maxPartySize;
    @SerializedName("max_signups")
    public int maxSignups;
    @SerializedName("billable_minutes_per_session")
    public int billableMinutesPerSession;
    @SerializedName("signup_start_time")
    public long signupStartsAt;
    @SerializedName("waitlist_enabled")
    public boolean waitlistEnabled;
    @SerializedName("waitlist_capacity")
    public int waitlistCapacity;
    @SerializedName("attendees_public")
    public boolean attendees_public;
    @SerializedName("signup_count")
    public int signupCount;
    @SerializedName("waitlist_count")
    public int waitlistCount;
    @SerializedName("in_my_activities")
    public boolean inMyActivities;
    @SerializedName("in_my_waitlist")
    public boolean inMyWaitlist;
    @SerializedName("my_cell_identifier")
    public String myCellIdentifier;

    @SerializedName("resource_biography")
    public String resourceBiography;
    /**
     * Full when no spots remain or when an enabled waitlist already has entries. For example, 10
     * max with 10 signups is full, and 10 max with 7 signups is also full if the waitlist is
     * enabled with 2 entries.
     */
    public boolean getIsFull() {
        boolean isWaitlistAvailable = waitlistEnabled && waitlistCount>0;
        return getSpotsLeft() == 0 || isWaitlistAvailable;
    }

    /**
     * For example, 12 max signups minus 9 signups leaves 3.
     */
    public int getSpotsLeft() {
        return maxSignups - signupCount;
    }

    /**
     * Requires the member not to be booked, the session to be full, and an enabled waitlist still
     * under capacity; a capacity of 5 with 5 entries gives false.
     */
    public boolean getIsWaitlistAvailable() {
        return !inMyActivities && getIsFull() && waitlistEnabled && waitlistCount < waitlistCapacity;
    }

    /**
     * Joins the local date and time with a single space.
     */
    public String getStartDateTimeFormatted() {
        return String.format("%s %s", startDateLocal, startTimeLocal);
    }
}
