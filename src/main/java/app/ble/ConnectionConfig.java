package app.ble;

/** The configuration the BLE parts of a session share. */
public interface ConnectionConfig {
    /** Runs the task on the connection's thread. */
    void post(Runnable task);
}
