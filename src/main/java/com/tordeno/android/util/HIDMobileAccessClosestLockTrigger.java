package com.tordeno.android.util;

import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;

/**
 * Opening trigger run by the app itself (the unlock action, a shake): opens the reader with the
 * strongest signal among those the scan sees, and tells the listener whether any was in range.
 */
public class HIDMobileAccessClosestLockTrigger extends OrigoOpeningTrigger {

    public interface LockInRangeListener {
        void onLockInRange(boolean isLockInRange);
    }

    private final LockInRangeListener listener;

    public HIDMobileAccessClosestLockTrigger(LockInRangeListener listener) {
        this.listener = listener;
    }

    public void openClosestReader() {
        OrigoReader closest = null;
        for (OrigoReader reader : getReadersInRange()) {
            if (closest == null || reader.getRssi() > closest.getRssi()) {
                closest = reader;
            }
        }
        if (closest != null) {
            openReader(closest, OrigoOpeningType.APPLICATION_SPECIFIC);
        }
        if (listener != null) {
            listener.onLockInRange(closest != null);
        }
    }
}
