/*
 * Tests BleScanner on Robolectric's shadow Bluetooth adapter. Each scanner gets the test's reader
 * settings, a host that collects scan events, and a ConnectionConfig that runs work at once. The
 * tests check the scan filter and scan mode chosen for each ScanMode, and how results reach the
 * host. They check that onStop ends the scan and that ScanResultHandler copies what was heard.
 * They also map an RSSI to a level.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;
import android.os.ParcelUuid;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    private static final UUID SERVICE = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb");

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ScanEvent> events = new ArrayList<>();
    private BluetoothAdapter adapter;
    /**
     * A field so a test can replace it before calling scanner(), which passes its current value to
     * the scanner. The default adds each event to events.
     */
    private ScanHost host = events::add;

    @Before
    public void enableBluetooth() {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BleScanner scanner(ScanMode mode) {
        // Only scanMode and the map of lock service codes to UUID pairs carry values. The filter
        // builder and scan settings are null.
        ReaderSettings settings = new ReaderSettings() {
            @Override public ScanMode scanMode() { return mode; }
            @Override public Map<Integer, UuidPair> lockServiceCodeUuids() { return Map.of(1, new UuidPair(SERVICE, SERVICE)); }
            @Override public ScanFilter.Builder scanFilterBuilder() { return null; }
            @Override public ScanSettings scanSettings() { return null; }
        };
        // The cast makes Runnable::run a ConnectionConfig, so the work given to it runs at once on
        // the caller's thread.
        return new BleScanner(context, (ConnectionConfig) Runnable::run, host, settings);
    }

    /**
     * Fails unless exactly one scan is running, then returns its filters, settings and callback.
     */
    private ShadowBluetoothLeScanner.ScanParams activeScan() {
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.size());
        return scans.get(0);
    }

    @Test
    public void scansForTheReadersServiceAndHandsResultsToTheHost() {
        BleScanner scanner = scanner(ScanMode.OPTIMIZE_PERFORMANCE);
        scanner.onStartScan();

        assertTrue(scanner.isScanning());
        ShadowBluetoothLeScanner.ScanParams scan = activeScan();
        // OPTIMIZE_PERFORMANCE gives a low-latency scan filtered on the one configured service
        // UUID.
        assertEquals(new ParcelUuid(SERVICE), scan.scanFilters().get(0).getServiceUuid());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());

        ScanResult heard = new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), null, -60, 0L);
        // The result is handed on through the main looper, so it reaches the host, as the same
        // object, only after the looper is idled.
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(heard, events.get(0).getResult());

        scanner.onStop();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void powerSavingScanIsLowPowerUntilEnabled() {
        BleScanner scanner = scanner(ScanMode.OPTIMIZE_POWER_CONSUMPTION);
        scanner.onStartScan();
        // The power-saving mode starts at low power, and enable() switches it to balanced.
        // activeScan also checks that exactly one scan is still running after the switch.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, activeScan().scanSettings().getScanMode());

        scanner.enable();
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, activeScan().scanSettings().getScanMode());
    }

    @Test
    public void resultHandlerHandsWhatWasHeardToTheHostThenLetsItGo() {
        List<app.ble.ScanResult> heard = new ArrayList<>();
        host = event -> { events.add(event); heard.add(event.getHeard()); };
        byte[] record = {2, 1, 6};
        // Android's ScanResult takes its timestamp in nanoseconds, so 5,000,000 should read back
        // below as 5.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), ScanRecord.parseFromBytes(record), -60, 5_000_000L);
        BleScanner scanner = scanner(ScanMode.OPTIMIZE_PERFORMANCE);
        // Runs the handler directly with the scanner's inner ResultCallback, without starting a
        // scan.
        new ScanResultHandler(scanner.new ResultCallback(), result).run();

        assertEquals("00:11:22:33:AA:BB", heard.get(0).getAddress());
        assertEquals(-60, heard.get(0).getRssi());
        assertArrayEquals(record, heard.get(0).getBytes());
        assertEquals(5L, heard.get(0).getTimestamp());
        // By the time run() returns, the event no longer holds what was heard, while the value the
        // host took during the call keeps the data.
        assertNull(events.get(0).getHeard());
    }

    @Test
    public void aSignalAtAThresholdHasThatThresholdsLevel() {
        // -43 sits on a threshold and counts at that threshold's level, 10. Integer.MIN_VALUE
        // falls to level 0.
        assertEquals(10, BleScanner.Companion.getLevelForRssi(-43));
        assertEquals(0, BleScanner.Companion.getLevelForRssi(Integer.MIN_VALUE));
    }
}
