/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.ble;

/** A door reader seen by the scan, with its signal strength (dBm, higher is nearer). */
public class OrigoReader {
    private final String name;
    private final int rssi;
    /** How often this reader has opened (the door side of the stand-in). */
    public int opened;

    public OrigoReader(String name, int rssi) {
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return name + " (" + rssi + " dBm)";
    }
}
