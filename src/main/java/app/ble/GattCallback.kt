package app.ble

import android.bluetooth.BluetoothGattCallback

/** The GATT client callbacks of the library's client. */
abstract class GattCallback : BluetoothGattCallback()
