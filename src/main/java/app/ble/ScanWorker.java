package app.ble;

/** Does the scanning work of the BLE service when run. */
public interface ScanWorker {
    void doWork();
}
