/*
 * Read-only view of a message: its payload plus header fields such as flags, counter and length.
 */
package app.ble;

public interface EndpointData {
    byte[] getPayload();

    byte getFlags();

    int getCounter();

    short getLength();

    byte getLevel();

    byte getType();

    byte getVersion();
}
