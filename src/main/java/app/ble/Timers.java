package app.ble;

/** The timeouts of one connection: connecting, disconnecting, waiting for an APDU and for its fragments. */
public interface Timers {

    /** Told when a timer runs out. */
    interface Listener<T> {
        void sendCommand(T command, long timestamp);
    }

    void start(ConnectionConfig config, Listener<Command> listener, int connectionTimeout,
               int disconnectionTimeout, int apduTimeout, int apduFragmentTimeout);

    void armTimers();

    void restartTimeout();

    void resetTimeout();

    void startApduTimer();

    void stopApduTimer();

    void cancelAll();

    void stop();

    void release();
}
