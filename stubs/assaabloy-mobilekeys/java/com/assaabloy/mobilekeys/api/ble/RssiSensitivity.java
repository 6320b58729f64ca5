// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** How strongly a new signal sample counts against the ones before it. */
public enum RssiSensitivity {
    LOW(0.5),
    NORMAL(1.0),
    HIGH(1.5);

    private final double weight;

    RssiSensitivity(double weight) {
        this.weight = weight;
    }

    public double weight() {
        return weight;
    }
}
