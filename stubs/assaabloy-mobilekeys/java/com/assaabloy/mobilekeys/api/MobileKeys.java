// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** The mobile keys of this device as the vendor API hands them out; app.ble's own implementation adds the rest. */
public interface MobileKeys {
}
