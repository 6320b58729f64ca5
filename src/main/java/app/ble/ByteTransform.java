/*
 * Declares one operation that maps a byte array to another.
 */
package app.ble;

public interface ByteTransform {
    byte[] process(byte[] bArr);
}
