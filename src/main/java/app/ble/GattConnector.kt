/*
 * Opens GATT connections for the ServiceLookup base, using the auto-connect flag from the
 * settings. Right after connecting, and before the handle is returned, it calls a method on the
 * new BluetoothGatt by reflection. needsSubscription returns false for every connection, and the
 * error hook has no effect.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class GattConnector(
    context: Context,
    config: ConnectionConfig,
    uuidPairs: Map<Int, UuidPair>,
    listener: ConnectionListener,
    policy: ConnectionSettings,
    priorityMode: ConnectionSettings.PriorityMode
) : ServiceLookup(context, config, uuidPairs, listener, policy, priorityMode) {

    private val log: Logger = LoggerFactory.getLogger(GattConnector::class.java)

    override fun onMtuReady(mtu: Int) {
        StringBuilder(StringDecoder.decode("", '\u001e', '\u0002')).append(mtu).append(')')
    }

    override fun onGattError(gatt: BluetoothGatt, status: Int) {}

    /**
     * The callback must actually be a BluetoothGattCallback, or the cast throws. apply runs the
     * reflective call on the new handle and then returns that same handle.
     */
    override fun connectGatt(device: BluetoothDevice, callback: GattCallback) =
        device.connectGatt(context, settings.autoConnect(), callback as BluetoothGattCallback).apply(this::invokeHiddenGattMethod)

    override fun needsSubscription(gatt: BluetoothGatt) = false

    // Invokes a method of the gatt instance by reflection; any failure is ignored.
    private fun invokeHiddenGattMethod(gatt: BluetoothGatt) {
        try {
            // getMethod with no parameter types matches only a public, no-argument method of that
            // name, which may be inherited.
            gatt.javaClass.getMethod(StringDecoder.decode("", '+', '\u0003')).invoke(gatt)
        } catch (e: Exception) {} // Ignore
    }
}
