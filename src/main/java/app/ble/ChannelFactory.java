package app.ble;

/** Makes the secure channel of a new connection. */
public interface ChannelFactory {
    SecureChannel create();
}
