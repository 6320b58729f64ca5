package com.tordeno.android.golfer.notification.models;

/**
 * A social event invitation ("json_payload" of a notification), and the golfer's reply to it.
 * Flags are "1" or "0"; eventDate is ISO 8601 with an offset, eventDuration in hours.
 */
public class NotificationSocialEvent {
    public String rsvpRequired;
    public String eventName;
    public String eventLocation;
    public String eventDescription;
    public String eventDate;
    public String eventDuration;
    public String hasReplied;
    public String isAttending;
    public String attendees;
}
