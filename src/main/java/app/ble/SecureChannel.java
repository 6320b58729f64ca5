/*
 * A session channel that encrypts payloads, reports its open and encrypted state, and yields
 * pending bytes.
 */
package app.ble;

public interface SecureChannel {

    String getSessionId();

    byte[] encrypt(byte[] bytes);

    boolean isOpen();

    boolean isEncrypted();

    void close();

    byte[] getPendingBytes();

    int getMaxPayloadSize();

}
