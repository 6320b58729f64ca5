package app.ble;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** The signal filter of one tracked device, with the time after which the device counts as gone. */
public class RssiTracker {
    /** A device not heard for this long is gone. */
    public static final long EXPIRY_MILLIS = 10000L;

    private final SignalFilter filter;

    public RssiTracker(SignalFilter filter) {
        this.filter = filter;
    }

    public void addSample(int rssi, long timestamp, RssiSensitivity sensitivity) {
        filter.addSample(rssi, timestamp, sensitivity.weight());
    }

    public int getFilteredRssi() {
        return filter.filteredRssi();
    }

    public long expiresAtMillis() {
        return filter.lastSampleMillis() + EXPIRY_MILLIS;
    }
}
