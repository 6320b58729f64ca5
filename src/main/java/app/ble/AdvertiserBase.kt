package app.ble

import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * An advertiser of a reader side's services: connectable advertising of each service, and optionally a
 * non-connectable beacon beside it. It keeps which of the two have started and which failed to start, so a
 * periodic check can restart advertising that failed or was lost while Bluetooth is on.
 */
abstract class AdvertiserBase(
    protected val connectionConfig: ConnectionConfig,
    protected val context: Context,
    protected val advertiseConfig: AdvertiseConfig,
    protected val beaconConfig: BeaconConfig
) {
    protected val bluetoothManager: BluetoothManager
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    @Volatile private var connectableStarted = false
    @Volatile private var nonConnectableStarted = false
    @Volatile private var failed = false

    abstract fun startConnectableMode(): Boolean

    abstract fun stopConnectableMode(): Boolean

    abstract fun isBleEnabled(): Boolean

    /** Stops advertising. */
    fun disconnect() {
        stopConnectableMode()
    }

    /** Whether a start failed, or the connectable advertising is not running, while Bluetooth is on. */
    fun isRestartNeeded(): Boolean = isBleEnabled() && (failed || !connectableStarted)

    fun restart() {
        stopConnectableMode()
        startConnectableMode()
    }

    protected fun stopConnectableBase() {
        connectableStarted = false
        failed = false
    }

    protected fun stopNonConnectableBase() {
        nonConnectableStarted = false
    }

    /** The connectable advertising failed to start: the next check restarts it. */
    fun restartConnectable() {
        failed = true
    }

    /** The connectable advertising started. */
    fun restartAdvertising() {
        connectableStarted = true
    }

    /** The beacon failed to start: the next check restarts advertising. */
    fun retryConnectable() {
        failed = true
    }

    /** The beacon started. */
    fun restartNonConnectable() {
        nonConnectableStarted = true
    }
}
