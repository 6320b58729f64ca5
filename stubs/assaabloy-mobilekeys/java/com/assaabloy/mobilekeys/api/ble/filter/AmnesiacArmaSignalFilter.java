// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Exponential (ARMA) smoothing that forgets: each sample moves the value by coefficient x weight of the
 * difference; after memoryMillis without a sample the next one starts afresh.
 */
public class AmnesiacArmaSignalFilter implements SignalFilter {
    private final double coefficient;
    private final long memoryMillis;
    private double value;
    private long lastSample = Long.MIN_VALUE;

    public AmnesiacArmaSignalFilter(double coefficient, long memoryMillis) {
        if (coefficient <= 0 || coefficient > 1) {
            throw new IllegalArgumentException("Coefficient must be in (0, 1]: " + coefficient);
        }
        this.coefficient = coefficient;
        this.memoryMillis = memoryMillis;
    }

    @Override
    public void addSample(int rssi, long timestampMillis, double weight) {
        if (lastSample == Long.MIN_VALUE || timestampMillis - lastSample > memoryMillis) {
            value = rssi;
        } else {
            value += Math.min(1.0, coefficient * weight) * (rssi - value);
        }
        lastSample = timestampMillis;
    }

    @Override
    public int filteredRssi() {
        return lastSample == Long.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value);
    }

    @Override
    public long lastSampleMillis() {
        return lastSample;
    }
}
