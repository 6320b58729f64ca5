package app.ble;

/** The settings of a BLE connection: MTU negotiation, timeouts (ms), the end-of-transaction payload, how the GATT client connects. */
public interface ConnectionSettings {
    boolean shouldNegotiateMtu();

    int getConnectionTimeout();

    int getDisconnectionTimeout();

    int getApduTimeout();

    int getApduFragmentTimeout();

    byte[] getEotPayload();

    /** The connection priority the GATT client asks for (a BluetoothGatt.CONNECTION_PRIORITY_* value). */
    int getConnectionPriority();

    /** Whether the GATT client connects as soon as the device becomes available (connectGatt's autoConnect). */
    boolean autoConnect();

    /** The transport the GATT client connects over (a BluetoothDevice.TRANSPORT_* value). */
    int transportFlags();

    /** When the GATT client asks for the connection priority: once connected, or right as it starts connecting. */
    enum PriorityMode {
        ON_CONNECTED,
        ON_CONNECTING
    }
}
