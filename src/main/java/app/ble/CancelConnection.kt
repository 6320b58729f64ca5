/*
 * Callback that takes a string message, ignores it, and drops the given device's connection on the
 * given GATT server.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattServer

internal class CancelConnection(val delegate: BleGattServer, val server: BluetoothGattServer, val device: BluetoothDevice) : Function1<String, Unit> {
    override fun invoke(message: String) {
        BleGattServer.getLogger(delegate)
        server.cancelConnection(device)
    }
}
