// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.internal.util;

/** Hex text to bytes and back (same rules as the mobile-keys tools). */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(bytes);
    }

    public static String toHex(byte b) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(b);
    }

    public static byte[] toBytes(String hex) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(hex);
    }
}
