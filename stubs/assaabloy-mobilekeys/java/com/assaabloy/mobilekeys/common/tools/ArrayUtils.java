// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A copy of the array, null for null. */
    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    /** A deep copy of the arrays, null for null. */
    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        byte[][] out = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            out[i] = copy(arrays[i]);
        }
        return out;
    }
}
