/*
 * Checks how ConnectionPool evicts readers that have gone quiet: each device is tracked with one
 * reading at a chosen time, evictExpired runs with a later clock, and the test then reads the
 * store, the tracked devices, the active count and the flush callback.
 */
package app.ble;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import org.junit.Test;

public class ConnectionPoolTest {
    /**
     * Counts calls of the pool's flush callback; JUnit makes a new instance for each test, so it
     * starts at zero.
     */
    private int flushes;

    /**
     * Builds a device whose only reading is taken at atMillis, so its last-heard time is that
     * value.
     */
    private static TrackedDevice heard(String address, DeviceGroup group, long atMillis) {
        TrackedDevice device = new TrackedDevice("door", address, group);
        device.processSignal(-60, atMillis, RssiSensitivity.NORMAL);
        return device;
    }

    @Test
    public void readersNotHeardForTenSecondsAreEvictedAndTheLastEphemeralOneFlushesEvents() {
        ConnectionPool pool = new ConnectionPool(() -> flushes++);
        pool.track(new BLEDevice("A"), heard("A", new DeviceGroup("gate", new UuidFactory(true)), 1000L));
        pool.track(new BLEDevice("B"), heard("B", new DeviceGroup("lobby"), 8000L));
        assertEquals(1, pool.getActiveCount());

        // At 12000, A was last heard 11000 ms ago and B 4000 ms ago, so only A passes the
        // ten-second limit.
        pool.evictExpired(12000L);

        assertEquals(1, pool.getStore().size());
        assertEquals("A", pool.getStore().get(0).address());
        assertEquals(1, pool.getDevices().size());
        assertEquals(0, pool.getActiveCount());
        assertEquals(1, flushes);

        // 18001 is 10001 ms after B's reading at 8000, so B is evicted too; B's group has no
        // UuidFactory, and the flush count must stay at one.
        pool.evictExpired(18001L);
        assertEquals(0, pool.getDevices().size());
        assertEquals(1, flushes);
    }
}
