/*
 * Callback interface through which a connection reports closing, text messages, APDU responses and
 * the message level.
 */
package app.ble;

public interface ConnectionCallback {
    void invokeReflective(String methodName, int byteCount) throws IllegalAccessException, NoSuchMethodException;

    void onClose();

    void onMessage(String message);

    void onResponse(ApduMessage response);

    void setMessageType(ApduMessage.LevelStatus messageType);
}
