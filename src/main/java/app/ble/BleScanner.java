/*
 * Listens for BLE advertisements through the LeScanCallback API and turns each one carrying a
 * configured lock service UUID into a connection attempt. The callback hands device, RSSI and raw
 * record to handleAdvertisement, which queues the connect work on the executor. Screen on and off
 * events restart or pause scanning. shouldScan allows scanning only when it is enabled, the screen
 * is interactive and no session is active.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleScanner extends AbstractScanner implements ScreenOnOffReceiver.ScreenOnOffListener {
    private static final Logger LOG = LoggerFactory.getLogger(BleScanner.class);

    /**
     * One callback instance is kept for the scanner's lifetime, so stopScan passes the same object
     * that startScan registered.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback2();
    private final ScreenOnOffReceiver screenReceiver;

    public BleScanner(Context context,
                      ConnectionConfig config,
                      ReaderCallback listener,
                      ReaderSettings settings) {

        super(context, config, listener, settings);
        this.screenReceiver = new ScreenOnOffReceiver(this, context);
    }

    private void handleAdvertisement(
            final BluetoothDevice device,
            final int rssi,
            final byte[] bytes) {

        // Verify the scan matches expected lock service
        final UUID advertisedUuid = UuidParser.parseServiceUuid(bytes);
        // Taken on the callback thread when the advertisement arrives, so the ScanResult records
        // receipt time, not the time the queued task runs.
        final long timestamp = SystemClock.elapsedRealtime();

        // There is no break after a match. If several configured pairs share the advertised UUID,
        // one connect task is queued per pair. A UUID matching none is dropped.
        for (UuidPair uuidPair : config.lockServiceCodeUuids().values()) {
            if (uuidPair.getServiceUuid().equals(advertisedUuid)) {
                class ConnectTask implements Runnable {
                    @Override
                    public void run() {
                        try {
                            ScanResult result = ScanResult.create(
                                    device.getAddress(),
                                    rssi,
                                    bytes,
                                    timestamp
                            );
                            // startConnection gets the result before connect() is called on it.
                            startSession(BleScanner.this, result);
                            result.connect();
                        } catch (SecurityException e) {
                            getLogger();
                            e.getMessage();
                        }
                    }
                }
                // Work leaves the scan callback thread here, and everything in ConnectTask runs on
                // the executor.
                executor.execute(new ConnectTask());
            }
        }
    }

    public static void startSession(BleScanner scanner, ScanResult result) {
        scanner.startConnection(result);
    }

    public static Logger getLogger() {
        return LOG;
    }

    public static void forwardScan(BleScanner scanner, BluetoothDevice device, int rssi, byte[] bytes) {
        scanner.handleAdvertisement(device, rssi, bytes);
    }

    public class ScanCallback2 implements BluetoothAdapter.LeScanCallback {
        public ScanCallback2() {}

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            forwardScan(BleScanner.this, device, rssi, scanRecord);
        }
    }

    // ScreenOnOffListener implementation

    @Override
    public void onScreenOn() {
        // A zero delay requests scanning as soon as the screen turns on.
        scheduleScan(0L);
    }

    @Override
    public void onScreenOff() {
        pauseAll();
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanStopped() {
    }

    // Scanner lifecycle management

    @Override
    public void onScanPaused() {
    }

    @Override
    public void onScanResumed() {
    }

    @Override
    public boolean startScan() throws SecurityException {
        try {
            // Returns the adapter's own start result. Any exception, SecurityException included,
            // is caught and reported as false.
            return getBluetoothAdapter().startLeScan(scanCallback);
        } catch (SecurityException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    @Override
    public boolean stopScan() {
        try {
            BluetoothAdapter adapter = getBluetoothAdapter();
            // A null adapter is skipped, and the method reports true whether or not stopping
            // succeeded.
            if (adapter != null) adapter.stopLeScan(scanCallback);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void pauseScreenMonitoring() {
        screenReceiver.unRegister();
    }

    @Override
    public void resumeScreenMonitoring() {
        super.resumeScreenMonitoring();
        // Unregisters before registering, so a resume while monitoring is already active still
        // goes through a fresh registration.
        screenReceiver.unRegister();
        screenReceiver.register();
    }

    @Override
    public void stopScreenMonitoring() {
        screenReceiver.unRegister();
    }

    @Override
    public boolean shouldScan() {
        // While a session is in progress this is false, so an active session suspends scanning.
        return isScanEnabled() && DeviceScreenUtils.isScreenInteractive(context) && !isSessionActive();
    }

}
