// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.internal.util;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** The two bytes of the value, big-endian. */
    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
