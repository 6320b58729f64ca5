/*
 * GattConnector subclass that opens the client GATT link itself, passing the settings'
 * auto-connect choice and transport flags to the platform call.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class GattClient(context: Context, connectionConfig: ConnectionConfig, map: Map<Int, UuidPair>, connectionListener: ConnectionListener, settings: ConnectionSettings, priorityMode: ConnectionSettings.PriorityMode) : GattConnector(context, connectionConfig, map, connectionListener, settings, priorityMode) {
    override fun connectGatt(device: BluetoothDevice, callback: GattCallback): BluetoothGatt {
        // The cast needs the callback to be a BluetoothGattCallback at runtime, or it throws
        // ClassCastException before any connection starts.
        return device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback, settings.transportFlags())
    }
}
