// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** How an opening was triggered. */
public enum OpeningType {
    PROXIMITY,
    PROXIMITY_ENHANCED,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC
}
