/*
 * Tracks one scanned BLE device. Each valid RSSI sample goes through an RssiTracker that wraps a
 * signal filter, and the filtered value drives a TOWARDS, AWAY or STATIC movement estimate.
 * update() refreshes group and name from the scan result before processing the sample, and
 * equality depends on the address alone.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

public class TrackedDevice extends Device {
    // Threshold for movement detection in dBm
    private static final int MOVEMENT_THRESHOLD = 15;

    private final RssiTracker filter;
    private boolean seen = false;
    private Movement movement = Movement.STATIC;
    /**
     * Starting at Integer.MIN_VALUE means a first filtered reading of, say, -60 gives a difference
     * of 2147483588. It therefore counts as TOWARDS and becomes the baseline.
     */
    private int lastRssi = Integer.MIN_VALUE;
    public DeviceGroup group;

    public TrackedDevice(String name, String address, DeviceGroup group) {
        this(name, address, group, new AmnesiacArmaSignalFilter(0.6, 2000L));
    }

    public TrackedDevice(String name, String address, DeviceGroup group, SignalFilter filter) {
        super(name, address);
        this.group = group;
        this.filter = new RssiTracker(filter);
    }

    private void updateMovement(int newRssi) {
        int difference = newRssi - lastRssi;

        // The baseline moves only on a change beyond 15 dBm, so slow drift adds up. From -70,
        // readings of -65 and -60 stay STATIC, then -54 differs by 16 and flips to TOWARDS.
        if (difference > MOVEMENT_THRESHOLD) {
            // Signal getting stronger - moving toward reader
            movement = Movement.TOWARDS;
            this.lastRssi = newRssi;
        } else if (difference < -MOVEMENT_THRESHOLD) {
            movement = Movement.AWAY;
            this.lastRssi = newRssi;
        } else {
            // Signal stable - stationary
            movement = Movement.STATIC;
            // Don't update lastRssi for small changes
        }
    }

    public RssiTracker getFilter() {
        return filter;
    }

    public void markSeen() {
        this.seen = true;
    }

    public DeviceGroup getGroup() {
        return group;
    }

    public void update(ScanResult result, DeviceGroup group, RssiSensitivity sensitivity) {
        int rssi = result.getRssi();
        long timestamp = result.getTimestamp();
        this.group = group;
        this.setName(group.getName());

        processSignal(rssi, timestamp, sensitivity);
    }

    public Movement getMovement() {
        return movement;
    }

    public boolean isSeen() {
        return seen;
    }

    public void processSignal(int rssi, long timestamp, RssiSensitivity sensitivity) {
        // Only process valid RSSI values
        if (rssi < 0) {
            // An RSSI of zero or above is ignored and leaves both filter and movement untouched.
            filter.addSample(rssi, timestamp, sensitivity);
            updateMovement(filter.getFilteredRssi());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrackedDevice)) return false;
        TrackedDevice other = (TrackedDevice) obj;
        // Only the address decides equality, matching hashCode, so the same device with a new name
        // or group is still equal.
        return super.address().equals(other.address());
    }

    @Override
    public int hashCode() {
        return address().hashCode();
    }
}
