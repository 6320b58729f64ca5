package app.ble

import android.bluetooth.BluetoothGatt

/** Where a GATT client's callback hands an error its handling of a GATT event raised. */
interface LookupCallbacks {
    fun onError(gatt: BluetoothGatt, e: GattException)
}
