/*
 * Checks that a TrackedDevice's movement follows its smoothed signal, that positive RSSI readings
 * are ignored, and that devices are equal by address alone.
 */
package app.ble;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import org.junit.Test;

public class TrackedDeviceTest {

    @Test
    public void movementFollowsTheSmoothedSignal() {
        TrackedDevice device = new TrackedDevice("reader", "AA:BB", new DeviceGroup("front door"));
        device.processSignal(-80, 0, RssiSensitivity.NORMAL);
        device.processSignal(-81, 100, RssiSensitivity.NORMAL);
        // A change from -80 to -81 must count as STATIC.
        assertEquals(Movement.STATIC, device.getMovement());

        // update both feeds the -50 reading taken at time 200 and replaces the group, and the new
        // group supplies the device's name.
        device.update(ScanResult.create("AA:BB", -50, null, 200), new DeviceGroup("lobby"), RssiSensitivity.NORMAL);
        assertEquals(Movement.TOWARDS, device.getMovement()); // smoothed -80 to -62
        assertEquals("lobby", device.name());

        // A drop to -90 under HIGH sensitivity must read as AWAY.
        device.processSignal(-90, 400, RssiSensitivity.HIGH);
        assertEquals(Movement.AWAY, device.getMovement());
    }

    @Test
    public void positiveReadingsAreIgnoredAndDevicesAreEqualByAddress() {
        TrackedDevice device = new TrackedDevice("reader", "AA:BB", new DeviceGroup("g"));
        device.processSignal(-70, 0, RssiSensitivity.NORMAL);
        int before = device.getFilter().getFilteredRssi();
        device.processSignal(5, 10, RssiSensitivity.NORMAL);
        assertEquals(before, device.getFilter().getFilteredRssi());
        // The name and group differ; only the address is shared.
        assertEquals(new TrackedDevice("other", "AA:BB", new DeviceGroup("h")), device);
    }
}
