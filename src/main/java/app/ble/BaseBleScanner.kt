package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor

/**
 * The scanner's state kept apart from how Android is asked to scan: whether a scan runs, restarting it, and
 * handing what is heard to the [ScanHost] on the main thread ([executor]). Also the [ModeHost] side of a scanner:
 * the central role starting and stopping it.
 */
abstract class BaseBleScanner(
    protected val context: Context,
    protected val config: ConnectionConfig,
    private val scanHost: ScanHost,
    protected val scanConfig: ReaderSettings
) {
    protected val executor: Executor = ContextCompat.getMainExecutor(context)
    private var scanning = false
    private var paused = false

    fun bluetoothAdapter(): BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    fun isScanning(): Boolean = scanning

    fun isPaused(): Boolean = paused

    /** Starts the scan again with the current settings, when one runs. */
    fun restartScan() {
        if (scanning) {
            stopScan()
            scanning = startScan()
        }
    }

    fun dispatchEvent(event: ScanEvent) {
        scanHost.onScanEvent(event)
    }

    open fun onReady() {}

    open fun onDualStart() {}

    open fun onStartScan() {
        paused = false
        scanning = startScan()
    }

    open fun onStop() {
        stop()
        scanning = false
        paused = true
    }

    abstract fun startScan(): Boolean

    abstract fun stopScan(): Boolean

    abstract fun enable()

    abstract fun disable()

    abstract fun pause()

    abstract fun stop()

    abstract fun isIdle(): Boolean

    abstract fun onScanIdle()

    abstract fun onScanError()
}
