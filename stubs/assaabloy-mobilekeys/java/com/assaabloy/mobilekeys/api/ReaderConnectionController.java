// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** The API's control of reader connections: the scan configuration readers are found and served with. */
public class ReaderConnectionController {
    private ScanConfiguration scanConfiguration = new ScanConfiguration();

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public void setScanConfiguration(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }
}
