package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile

// The GATT server callbacks come on a binder thread; these tasks hand each one to the server on the
// connection's own thread (ConnectionConfig.post).

/** A device wrote to the characteristic. */
class CharacteristicWriteTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice,
    private val value: ByteArray
) : Runnable {
    override fun run() {
        callback.delegate.onWrite(device, value)
    }
}

/** A device connected or disconnected. */
class ConnectionStateTask(
    private val callback: ServerCallback,
    private val newState: Int,
    private val device: BluetoothDevice
) : Runnable {
    override fun run() {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            callback.delegate.connect(device)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            callback.delegate.disconnectDevice(device)
        }
    }
}

/** A device subscribed to the characteristic's notifications. */
class NotificationsEnabledTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice,
    private val descriptor: BluetoothGattDescriptor
) : Runnable {
    override fun run() {
        callback.delegate.onDescriptorWrite(device, descriptor)
    }
}

/** A device unsubscribed from the characteristic's notifications. */
class NotificationsDisabledTask(
    private val callback: ServerCallback,
    private val device: BluetoothDevice
) : Runnable {
    override fun run() {
        callback.delegate.unsubscribe(device)
    }
}

/** The MTU with a device changed. */
class MtuChangedTask(
    private val callback: ServerCallback,
    private val mtu: Int,
    private val device: BluetoothDevice
) : Runnable {
    override fun run() {
        callback.delegate.onMtuChanged(device, mtu)
    }
}

/** A notification went out: the next pending data, if any, follows. */
class NotificationSentTask(
    private val callback: ServerCallback,
    private val status: Int,
    private val device: BluetoothDevice
) : Runnable {
    override fun run() {
        callback.delegate.onCharacteristicRead(device)
    }
}
