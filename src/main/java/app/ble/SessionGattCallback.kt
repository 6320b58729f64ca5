package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/**
 * The GATT client callbacks come on a binder thread; this hands each one to the [ServiceLookup] on the
 * connection's own thread ([ConnectionConfig.post]). A [GattException] its handling raises goes to
 * [LookupCallbacks.onError].
 */
class SessionGattCallback(private val scheduler: ConnectionConfig, private val lookup: ServiceLookup) : GattCallback() {

    private fun post(gatt: BluetoothGatt, task: () -> Unit) {
        scheduler.post {
            try {
                task()
            } catch (e: GattException) {
                lookup.onError(gatt, e)
            }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        post(gatt) { lookup.onConnectionStateChange(gatt, status, newState) }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        post(gatt) { lookup.onServicesDiscovered(gatt, status) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        post(gatt) { lookup.onMtuChanged(gatt, mtu, status) }
    }

    /** Subscribed to the characteristic's notifications: the exchange can start. */
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        post(gatt) { lookup.onReady(gatt) }
    }

    /** The last bytes were written: the next ones can go. */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        post(gatt) { lookup.onReady(gatt) }
    }

    /** The reader notified bytes. */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        post(gatt) { lookup.write(gatt, value) }
    }
}
