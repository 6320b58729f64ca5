/*
 * Holds one notification as Gson maps it from JSON, each field bound to its JSON key by
 * @SerializedName; the social-event and survey payloads become their own model types, and every
 * other value stays a string.
 */
package com.tordeno.android.golfer.notification.models;

import com.google.gson.annotations.SerializedName;

public class Notification {
    @SerializedName("golfer_notification_id") public String notificationId;
    @SerializedName("header") public String header;
    @SerializedName("launcher") public String launcher;
    @SerializedName("json_payload") public NotificationSocialEvent payload;
    @SerializedName("survey_payload") public NotificationSurvey survey;
    @SerializedName("created_at_relative") public String createdAtRelative;
    @SerializedName("extra_id") public String extraId;
    @SerializedName("is_attending") public String isAttending;
    @SerializedName("extra_type") public String extraType;
}
