// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** How readers are scanned for and served: the readers' service UUIDs by lock service code. */
public class ScanConfiguration {
    private final Map<Integer, UuidPair> lockServiceCodeUuids = new LinkedHashMap<>();

    public ScanConfiguration() {
    }

    public ScanConfiguration(Map<Integer, UuidPair> lockServiceCodeUuids) {
        this.lockServiceCodeUuids.putAll(lockServiceCodeUuids);
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return Collections.unmodifiableMap(lockServiceCodeUuids);
    }
}
