// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
// The vendor's applet identifiers are not known here: the AID below is a stand-in from the proprietary range.
package com.assaabloy.seos.access.util;

/** Identifiers of the key applet on the secure element. */
public final class SeosConstants {
    private static final byte[] SEOS_APPLET_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return SEOS_APPLET_AID.clone();
    }
}
