package app.ble

import android.bluetooth.BluetoothManager
import android.content.Context

/** A BLE session over the Bluetooth manager: started, sends notifications, disconnects and closes. */
abstract class BaseSession(
    protected val connectionConfig: ConnectionConfig,
    protected val context: Context,
    protected val sessionListener: SessionEventsListener,
    protected val advertiseConfig: AdvertiseConfig
) {
    protected val bluetoothManager: BluetoothManager
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    @Volatile private var running = true

    abstract fun start(): Boolean

    /** Whether the session still waits on its device (false once a response timed out). */
    fun isRunning(): Boolean = running

    fun setRunning(running: Boolean) {
        this.running = running
    }

    /** Stops the session: disconnects its device and closes it. */
    fun stop() {
        disconnect(true)
    }

    abstract fun sendNotification(address: String, value: ByteArray): Boolean

    abstract fun disconnect(cancel: Boolean)

    abstract fun close(): Boolean

    /** Ends a disconnect that was asked to cancel the session: the session is closed. */
    protected fun finishDisconnect() {
        close()
    }
}
