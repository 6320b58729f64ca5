package app.ble;

/** The settings of a BLE connection: MTU negotiation, timeouts (ms), the end-of-transaction payload. */
public interface ConnectionSettings {
    boolean shouldNegotiateMtu();

    int getConnectionTimeout();

    int getDisconnectionTimeout();

    int getApduTimeout();

    int getApduFragmentTimeout();

    byte[] getEotPayload();
}
