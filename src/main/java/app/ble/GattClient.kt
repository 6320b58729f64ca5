package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class GattClient(context: Context, connectionConfig: ConnectionConfig, map: Map<Int, UuidPair>, connectionListener: ConnectionListener, settings: ConnectionSettings, priorityMode: ConnectionSettings.PriorityMode) : BaseGattClient(context, connectionConfig, map, connectionListener, settings, priorityMode) {
    override fun connect(device: BluetoothDevice, callback: BaseSession): BluetoothGatt {
        return device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback, settings.transportFlags())
    }
}
