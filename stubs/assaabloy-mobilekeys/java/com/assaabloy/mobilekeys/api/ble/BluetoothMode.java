// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** Which BLE roles the phone takes: scanning for readers, advertising to them, or both. */
public enum BluetoothMode {
    CENTRAL(true, false),
    PERIPHERAL(false, true),
    DUAL(true, true);

    private final boolean central;
    private final boolean peripheral;

    BluetoothMode(boolean central, boolean peripheral) {
        this.central = central;
        this.peripheral = peripheral;
    }

    public boolean getCentral() {
        return central;
    }

    public boolean getPeripheral() {
        return peripheral;
    }
}
