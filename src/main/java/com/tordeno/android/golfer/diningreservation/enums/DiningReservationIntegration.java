package com.tordeno.android.golfer.diningreservation.enums;

/**
 * The reservation systems the club's dining reservations go through. stringValue() is the
 * integration's segment in the service paths.
 */
public enum DiningReservationIntegration {
    SEVEN_ROOMS("sevenrooms");

    private final String mStringValue;

    DiningReservationIntegration(String stringValue) {
        mStringValue = stringValue;
    }

    public String stringValue() {
        return mStringValue;
    }
}
