// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** Connects the phone to readers: how it scans for them. */
public class ReaderConnectionController {
    private final ScanConfiguration scanConfiguration;

    public ReaderConnectionController(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }
}
