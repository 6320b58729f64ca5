package app.ble;

/** Does the scanning work of the BLE service when run. */
public interface ScanWorker {
    void doWork();

    /** Runs the task on the work queue. */
    void execute(Runnable task);
}
