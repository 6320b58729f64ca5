package app.ble;

import com.assaabloy.mobilekeys.api.ble.Device;

/** A BLE connection to a reader, moving APDU bytes over frames. */
public interface Connection {
    boolean isConnected();

    boolean isBusy();

    boolean connect(Device device);

    /** Whether this side sends the secure channel's first bytes once connected. */
    boolean shouldSendInitial();

    byte[] getOutgoingBytes();

    void onBytesReceived(byte[] bytes);

    void stopTimers();

    void disconnect();

    void updateMtu(int mtu);

    void sendCommand(Command command, long timestamp);
}
