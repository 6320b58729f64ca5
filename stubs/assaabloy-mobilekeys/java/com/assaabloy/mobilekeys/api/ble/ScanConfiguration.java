// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import app.ble.ReaderSettings;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.Map;

/**
 * How the phone looks for readers: the scan mode and the readers' service UUIDs (no Android overrides).
 */
public class ScanConfiguration implements ReaderSettings {
    private final ScanMode scanMode;
    private final Map<Integer, UuidPair> lockServiceCodeUuids;

    public ScanConfiguration(ScanMode scanMode, Map<Integer, UuidPair> lockServiceCodeUuids) {
        this.scanMode = scanMode;
        this.lockServiceCodeUuids = Collections.unmodifiableMap(lockServiceCodeUuids);
    }

    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    @Override
    public ScanSettings scanSettings() {
        return null;
    }
}
