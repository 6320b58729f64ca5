/*
 * Types that can render themselves as a byte array through encode().
 */
package app.ble;

public interface Encodable {
    byte[] encode();
}
