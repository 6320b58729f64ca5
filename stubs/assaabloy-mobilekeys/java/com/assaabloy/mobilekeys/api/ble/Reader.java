// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

import java.util.Collection;

/** A reader (lock) seen by the scanner, with what its signal tells. */
public abstract class Reader extends Device {
    private final Object group;

    /** group: the caller's own grouping of readers. */
    public Reader(String name, String address, Object group) {
        super(name, address);
        this.group = group;
    }

    public Object group() {
        return group;
    }

    public abstract Movement getMovement();

    public abstract long lastScanTimeStamp();

    public abstract int rawRssi();

    public abstract int rssi();

    public abstract Collection<Long> scanHistory();
}
