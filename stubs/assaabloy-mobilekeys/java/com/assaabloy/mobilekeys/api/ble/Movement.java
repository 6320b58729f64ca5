// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** How a device moves relative to the phone, as its signal shows. */
public enum Movement {
    STATIC,
    TOWARDS,
    AWAY
}
