/*
 * A Reader with fixed values. Every accessor returns what the constructor received, giving a
 * point-in-time view of a reader's signal, movement and scan history.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SnapshotReader extends Reader {
    private final int rssi;
    private final int rawRssi;
    private final long lastScanTime;
    private final Movement movement;
    private final Collection<Long> scanHistory;

    public SnapshotReader(int rssi,
                          int rawRssi,
                          long lastScanTime,
                          String name,
                          String address,
                          DeviceGroup group,
                          Movement movement,
                          Collection<Long> scanHistory) {
        super(name, address, group);
        this.rssi = rssi;
        this.rawRssi = rawRssi;
        this.lastScanTime = lastScanTime;
        this.movement = movement;
        // Copied and then wrapped read-only, so later changes to the caller's collection don't
        // show here and callers of scanHistory() cannot modify it. A null collection throws
        // NullPointerException from the ArrayList copy.
        this.scanHistory = Collections.unmodifiableCollection(new ArrayList<>(scanHistory));
    }

    @Override
    public Movement getMovement() {
        return movement;
    }

    @Override
    public long lastScanTimeStamp() {
        return lastScanTime;
    }

    @Override
    public int rawRssi() {
        return rawRssi;
    }

    @Override
    public int rssi() {
        return rssi;
    }

    @Override
    public Collection<Long> scanHistory() {
        return scanHistory;
    }
}
