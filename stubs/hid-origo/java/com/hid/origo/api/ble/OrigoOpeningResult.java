/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.ble;

public class OrigoOpeningResult {
    private final OrigoOpeningType type;
    private final OrigoOpeningStatus status;

    public OrigoOpeningResult(OrigoOpeningType type, OrigoOpeningStatus status) {
        this.type = type;
        this.status = status;
    }

    public OrigoOpeningStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return type + ": " + status;
    }
}
