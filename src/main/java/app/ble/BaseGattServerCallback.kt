package app.ble

import android.bluetooth.BluetoothGattServerCallback

/** The GATT server callbacks of the library's server. */
abstract class BaseGattServerCallback : BluetoothGattServerCallback()
