package app.ble;

/** Whether the library's background service has been started in this process. */
final class ServiceState {
    static volatile boolean active;

    private ServiceState() {
    }

    static synchronized void start() {
        active = true;
    }
}
