package com.tordeno.android.golfer.guestregistration.models;

/**
 * The guest list's search and filter state: the name searched for, and which access and status
 * the guests must have. ALL means no restriction.
 */
public class GuestRegistrationFilter {
    public String guestName;

    public GuestRegistrationFilterAccess filterAccess = GuestRegistrationFilterAccess.ALL;

    public GuestRegistrationFilterStatus filterStatus = GuestRegistrationFilterStatus.ALL;

    public enum GuestRegistrationFilterAccess {
        ALL, TEMPORARY, PERMANENT
    }

    public enum GuestRegistrationFilterStatus {
        ALL, ACTIVE, EXPIRED, FUTURE
    }
}
