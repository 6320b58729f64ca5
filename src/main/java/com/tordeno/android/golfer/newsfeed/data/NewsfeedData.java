/*
 * Gson-mapped model of one newsfeed activity or session, with each JSON key given by its
 * SerializedName. A nested enum turns numeric launch-action ids into constants. Two helpers derive
 * a value from raw fields: cancellationsBlocked compares the stop time with the clock, and
 * linkedFeatureAction builds an ExecutableAction from the config string.
 * getNewsfeedDataWithBookedSession builds an instance from a BookedSession by copying a subset of
 * its fields. The class implements Serializable, so instances can be written with Java
 * serialization.
 */
package com.tordeno.android.golfer.newsfeed.data;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.activities.BookedSession;
import com.tordeno.android.golfer.entities.ExecutableAction;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NewsfeedData implements Serializable {

    /**
     * Gson matches the JSON id strings "1" to "6" through SerializedName, while valueOf(int) looks
     * constants up by their numeric value.
     */
    public static enum LaunchAction {

        @SerializedName("1") // default
        NONE(1),
        @SerializedName("2")
        REGISTRATION_FORM(2),
        @SerializedName("3")
        PHONE_NUMBER(3),
        @SerializedName("4")
        EMAIL_ADDRESS(4),
        @SerializedName("5")
        SIMPLE_RESERVATION(5),
        @SerializedName("6")
        LINKED_FEATURE(6);

        /**
         * Filled once, in the static block, keyed by each constant's boxed int value; valueOf(5)
         * returns SIMPLE_RESERVATION, and a value with no constant, such as 7, returns null.
         */
        private static Map map = new HashMap<>();

        static {
            for (LaunchAction pageType : LaunchAction.values()) {
                map.put(pageType.value, pageType);
            }
        }

        private int value;

        LaunchAction(int value) { this.value = value; }

        /**
         * Overloads the compiler-made valueOf(String); this one takes the numeric id and uses the
         * map.
         */
        public static LaunchAction valueOf(int launchAction) { return (LaunchAction) map.get(launchAction); }

        public int getValue() { return value; }
    }

    /**
     * Unix time in seconds; 0 means no stop time is set.
     */
    @SerializedName("cancellation_stop_time")
    private long cancellationsStopAt;
    /**
     * True only when a stop time is set and already past; for example, a stop time of 1000 with
     * the clock at 2000 seconds gives true, and a stop time of 0 always gives false.
     */
    public Boolean cancellationsBlocked() {

        if (cancellationsStopAt > 0 && cancellationsStopAt < (System.currentTimeMillis() / 1000)) {
            return true;
        }

        return false;
    }

    @SerializedName("announcement_date_local")
    public String announcementDateLocal;

    @SerializedName("announcement_datetime")
    public int announcementDatetime;

    @SerializedName("announcement_time_local")
    public String announcementTimeLocal;

    @SerializedName("client_activity_id")
    public int clientActivityId;

    @SerializedName("cost")
    public String cost;

    @SerializedName("description")
    public String description;

    @SerializedName("duration_minutes")
    public int durationMinutes;

    @SerializedName("email_address")
    public String emailAddress;

    @SerializedName("end_date_local")
    public String endDateLocal;

    @SerializedName("end_time_local")
    public String endTimeLocal;

    @SerializedName("ends_at")
    public int endsAt;

    @SerializedName("hide_datetime")
    public boolean hideDatetime;

    @SerializedName("hide_spots_available")
    public boolean hideSpotsAvailable;

    @SerializedName("image_height_pixels")
    public int imageHeightPixels;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_width_pixels")
    public int imageWidthPixels;

    @SerializedName("in_my_activities")
    public boolean inMyActivities;

    @SerializedName("in_my_waitlist")
    public boolean inMyWaitlist;

    @SerializedName("info_client_web_link_code")
    public String infoClientWebLinkCode;

    @SerializedName("info_client_web_link_name")
    public String infoClientWebLinkName;

    @SerializedName("info_url")
    public URL infoUrl;

    @SerializedName("info_url_button_title")
    public String infoUrlButtonTitle;

    @SerializedName("info_url_is_external")
    public boolean infoUrlIsExternal;

    @SerializedName("info_url_title")
    public String infoUrlTitle;

    @SerializedName("is_announcement")
    public boolean isAnnouncement;

    @SerializedName("is_reservable")
    public boolean isReservable;

    @SerializedName("launch_action_id")
    public LaunchAction launchAction = LaunchAction.NONE; // default

    @SerializedName("launch_action_title")
    public String launchActionTitle;

    @SerializedName("linked_feature_config")
    public String linkedFeatureConfig;

    /**
     * Returns null when the config is null or empty, or when the ExecutableAction constructor
     * throws; otherwise the config is passed with "||" in front of it.
     */
    public ExecutableAction linkedFeatureAction() {

        if (linkedFeatureConfig == null || linkedFeatureConfig.length() == 0) {
            return null;
        }

        try {
            return new ExecutableAction(String.format("||%s", linkedFeatureConfig));
        } catch (Exception ex) {
            return null;
        }
    }

    @SerializedName("location")
    public String location;

    @SerializedName("max_party_size")
    public int maxPartySize;

    @SerializedName("max_signups")
    public int maxSignups;

    @SerializedName("my_cell_identifier")
    public String myCellIdentifier;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int newsfeedId;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("public_roster")
    public boolean publicRosterEnabled;

    @SerializedName("registration_client_form_code")
    public String registrationClientFormCode;

    @SerializedName("registration_client_form_name")
    public String registrationClientFormName;

    @SerializedName("required_lead_time_is_after_start")
    public boolean requiredLeadTimeIsAfterStart;

    @SerializedName("required_lead_time_minutes")
    public int requiredLeadTimeMinutes;

    @SerializedName("reservation_resource_code")
    public String reservationResourceCode;

    @SerializedName("signup_count")
    public int signupCount;

    @SerializedName("signup_start_time")
    public long signupStartsAt;

    @SerializedName("start_date_local")
    public String startDateLocal;

    @SerializedName("start_time_local")
    public String startTimeLocal;

    @SerializedName("starts_at")
    public int startsAt;

    @SerializedName("tagline")
    public String tagline;

    @SerializedName("tags")
    public String tags;

    @SerializedName("waitlist_capacity")
    public int waitlistCapacity;

    @SerializedName("waitlist_count")
    public int waitlistCount;

    @SerializedName("waitlist_enabled")
    public boolean waitlistEnabled;

    /**
     * Copies only the fields a booked session supplies; the others keep their Java defaults, so
     * signupCount, maxSignups and cancellationsStopAt are 0, and cancellationsBlocked returns
     * false.
     */
    public static NewsfeedData getNewsfeedDataWithBookedSession(BookedSession bookedSession) {

        NewsfeedData newsfeedData = new NewsfeedData();

        newsfeedData.newsfeedId = bookedSession.activitySessionId;
        newsfeedData.clientActivityId = bookedSession.activityId;
        newsfeedData.tags = bookedSession.tags;
        newsfeedData.name = bookedSession.activityName;
        newsfeedData.description = bookedSession.activityDescription;
        newsfeedData.infoClientWebLinkName = bookedSession.infoClientWebLinkName;
        newsfeedData.infoClientWebLinkCode = bookedSession.infoClientWebLinkCode;
        newsfeedData.infoUrlTitle = bookedSession.infoUrlTitle;
        newsfeedData.infoUrlButtonTitle = bookedSession.infoUrlButtonTitle;
        newsfeedData.infoUrl = bookedSession.infoUrl;
        newsfeedData.infoUrlIsExternal = bookedSession.infoUrlIsExternal;

        // Narrowed to int to fit this class's startsAt field.
        newsfeedData.startsAt = (int)bookedSession.startsAt;
        newsfeedData.startDateLocal = bookedSession.startDateLocal;
        newsfeedData.startTimeLocal = bookedSession.startTimeLocal;
        newsfeedData.endDateLocal = bookedSession.endDateLocal;
        newsfeedData.endTimeLocal = bookedSession.endTimeLocal;

        newsfeedData.durationMinutes = bookedSession.durationMinutes;

        newsfeedData.publicRosterEnabled = bookedSession.publicRosterEnabled;
        // The two flags are always opposites, so each booked session counts as either an activity
        // or a waitlist entry, never both.
        newsfeedData.inMyActivities = !bookedSession.waitlisted;
        newsfeedData.inMyWaitlist = bookedSession.waitlisted;
        newsfeedData.myCellIdentifier = bookedSession.cellIdentifier;

        newsfeedData.imageUrl = bookedSession.imageUrl;
        newsfeedData.imageHeightPixels = bookedSession.imageHeightPixels;
        newsfeedData.imageWidthPixels = bookedSession.imageWidthPixels;

        newsfeedData.cost = bookedSession.cost;
        newsfeedData.location = bookedSession.location;
        newsfeedData.phoneNumber = bookedSession.phoneNumber;
        newsfeedData.emailAddress = bookedSession.emailAddress;

        newsfeedData.launchActionTitle = bookedSession.launchActionTitle;

        newsfeedData.launchAction = bookedSession.launchAction;
        newsfeedData.hideSpotsAvailable = bookedSession.hideSpotsAvailable;

        return newsfeedData;
    }
}
