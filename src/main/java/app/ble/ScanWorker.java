package app.ble;

import java.util.concurrent.Executor;

/**
 * Does the scanning work of the BLE service when run; the work queue the service's parts hand their tasks to
 * (the reader side's GATT server and advertiser post theirs to it as their {@link ConnectionConfig}).
 */
public interface ScanWorker extends Executor, ConnectionConfig {
    void doWork();

    @Override
    default void post(Runnable task) {
        execute(task);
    }
}
