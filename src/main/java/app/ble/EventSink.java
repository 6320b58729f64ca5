package app.ble;

/** Told of the traffic of a connection. */
public interface EventSink {
    void onOutgoing(byte[] bytes);

    void onIncoming(byte[] bytes);

    void onEot(byte[] payload);

    void onCommand(Command command, long timestamp);
}
