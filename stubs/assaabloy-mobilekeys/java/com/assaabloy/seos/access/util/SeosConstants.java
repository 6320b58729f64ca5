// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.util;

/**
 * Application ids of the applets on the secure element. The values are stand-in ids from the proprietary
 * range (first byte F), not the vendor's registered ones.
 */
public final class SeosConstants {
    private static final byte[] APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01};
    private static final byte[] FILE_SYSTEM_APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x02};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return APPLET_AID.clone();
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return FILE_SYSTEM_APPLET_AID.clone();
    }
}
