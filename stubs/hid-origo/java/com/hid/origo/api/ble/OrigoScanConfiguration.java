/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.ble;

import java.util.Arrays;

/** What the scan looks for and which triggers may open a reader. */
public class OrigoScanConfiguration {
    private final OrigoOpeningTrigger[] triggers;
    private final int lockServiceCode;
    private final boolean allowBackgroundScanning;
    private final OrigoRssiSensitivity rssiSensitivity;
    private OrigoScanMode scanMode = OrigoScanMode.OPTIMIZE_POWER;

    private OrigoScanConfiguration(Builder b) {
        triggers = b.triggers;
        lockServiceCode = b.lockServiceCode;
        allowBackgroundScanning = b.allowBackgroundScanning;
        rssiSensitivity = b.rssiSensitivity;
    }

    public void setScanMode(OrigoScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean hasTrigger(OrigoOpeningTrigger trigger) {
        return Arrays.asList(triggers).contains(trigger);
    }

    public static class Builder {
        private final OrigoOpeningTrigger[] triggers;
        private final int lockServiceCode;
        private boolean allowBackgroundScanning;
        private OrigoRssiSensitivity rssiSensitivity = OrigoRssiSensitivity.NORMAL;

        public Builder(OrigoOpeningTrigger[] triggers, int lockServiceCode) {
            this.triggers = triggers.clone();
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setAllowBackgroundScanning(boolean allow) {
            allowBackgroundScanning = allow;
            return this;
        }

        public Builder setRssiSensitivity(OrigoRssiSensitivity sensitivity) {
            rssiSensitivity = sensitivity;
            return this;
        }

        public OrigoScanConfiguration build() {
            return new OrigoScanConfiguration(this);
        }
    }
}
