/*
 * Receives GATT server events and hands most of them off as task objects posted through the
 * ConnectionConfig, while answering write requests directly on the server. The config is held only
 * weakly, so once it has been collected those events are dropped silently. setGattServer must be
 * called before any reply can go out. Service-added events bypass the config and go to the
 * optional callback.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService

import java.lang.ref.WeakReference
import java.util.Arrays

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ServerCallback(connectionConfig: ConnectionConfig, val delegate: BleGattServer, private val serviceAddedCallback: ((Int, BluetoothGattService) -> Unit)? = null) : BaseGattServerCallback() {
    private var gattServer: BluetoothGattServer? = null
    private val logger: Logger = LoggerFactory.getLogger(ServerCallback::class.java)
    private val owner: WeakReference<ConnectionConfig> = WeakReference(connectionConfig)

    private fun respond(bluetoothDevice: BluetoothDevice, requestId: Int, responseData: ByteArray) {
        // Sends status 0 at offset 0 with the given bytes, and does nothing while no server has
        // been set.
        gattServer?.sendResponse(bluetoothDevice, requestId, 0, 0, responseData)
    }

    fun setGattServer(gattServer: BluetoothGattServer) {
        this.gattServer = gattServer
    }

    override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        // The task is posted before the reply, and the reply echoes the written bytes back
        // unchanged.
        owner.get()?.post(CharacteristicWriteTask(this, device, value))
        if (responseNeeded) {
            respond(device, requestId, value)
        }
    }

    override fun onConnectionStateChange(bluetoothDevice: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(bluetoothDevice, status, newState)
        owner.get()?.post(ConnectionStateTask(this, newState, bluetoothDevice))
    }

    override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        // Only the exact enable or disable notification byte values post a task. Any other
        // descriptor value, such as indication enable, gets a reply with no task.
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            StringBuilder(StringDecoder.decode("", '\u0086', '\u0001')).append(device)
            owner.get()?.post(NotificationsEnabledTask(this, device, descriptor))
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            StringBuilder(StringDecoder.decodeKeyed("", '?', 'z', '\u0000')).append(device)
            owner.get()?.post(NotificationsDisabledTask(this, device))
        }
        if (responseNeeded) {
            // The descriptor stores the written value only when a response is requested, so
            // unanswered writes leave it unchanged.
            descriptor.value = value
            respond(device, requestId, value)
        }
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        // Unlike the other handlers, this one does not call the base implementation first.
        owner.get()?.post(MtuChangedTask(this, mtu, device))
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        owner.get()?.post(NotificationSentTask(this, status, device))
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        // Status is passed through unchecked, so the callback also sees failed additions.
        serviceAddedCallback?.invoke(status, service)
    }
}
