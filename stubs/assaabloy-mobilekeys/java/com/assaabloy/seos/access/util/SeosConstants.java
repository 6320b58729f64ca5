// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.util;

/**
 * The application id of the applet on the secure element. The value is a stand-in id from the proprietary
 * range (first byte F), not the vendor's registered one.
 */
public final class SeosConstants {
    private static final byte[] APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return APPLET_AID.clone();
    }
}
