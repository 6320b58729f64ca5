// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble.filter;

/** Smooths the signal strength samples of one device. */
public interface SignalFilter {
    /** Adds a sample; weight scales how much it counts. */
    void addSample(int rssi, long timestampMillis, double weight);

    /** The smoothed signal strength; Integer.MIN_VALUE before the first sample. */
    int filteredRssi();

    /** The time of the last sample. */
    long lastSampleMillis();
}
