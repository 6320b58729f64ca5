package app.ble;

import java.util.concurrent.Executor;

/** Does the scanning work of the BLE service when run; the work queue the service's parts hand their tasks to. */
public interface ScanWorker extends Executor {
    void doWork();

    /** The process's worker of that name, made on first use. */
    static ScanWorker lookup(String name) {
        return NamedScanWorker.named(name);
    }
}
