// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** Which BLE roles the phone takes (the type ModeChangeNotifier passes on; no built code names a role). */
public enum BluetoothMode {
}
