/*
 * Holds one advertisement sample that never changes once made; create is the only way to build
 * one, since the constructor is private.
 */
package app.ble;

/** One advertisement heard by the scanner: who, how strong, its bytes, when (ms). */
public class ScanResult {
    private final String address;
    private final int rssi;
    private final byte[] bytes;
    private final long timestamp;

    private ScanResult(String address, int rssi, byte[] bytes, long timestamp) {
        this.address = address;
        this.rssi = rssi;
        // A null array becomes empty and any other is copied, so a caller that keeps its array
        // cannot alter this sample.
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
        this.timestamp = timestamp;
    }

    public static ScanResult create(String address, int rssi, byte[] bytes, long timestamp) {
        return new ScanResult(address, rssi, bytes, timestamp);
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getBytes() {
        // A fresh copy on each call, so callers may change the returned bytes freely.
        return bytes.clone();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
