/*
 * Drives a central scanner and a peripheral session controller according to the Bluetooth mode
 * read from the scan configuration, and reacts to mode changes and disconnects reported through
 * ModeChangeNotifier.Listener. Both controllers are lateinit and created per role by
 * initControllers, so it must run for a role before any method touches that role's controller.
 * startConnections waits for each active role to signal readiness and then runs a callback on the
 * work queue. disconnect registers this object as the scan configuration listener before tearing
 * down.
 */
package app.ble

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.Semaphore

class ReaderModeController(
    context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val workQueue: ScanWorker,
    private val mobileKeys: MobileKeys) : ModeChangeNotifier.Listener, ModeHost {

    private val context = context
    private lateinit var centralController: CentralController
    private lateinit var peripheralController: ReaderSessionController
    /**
     * Re-read on every access, so each method sees the configuration's current mode rather than a
     * cached one.
     */
    private val bluetoothMode get() = scanConfiguration.bluetoothMode()

    fun startMode(mode: BluetoothMode) {
        if (mode.central) {
            centralController.startScan(context, scanConfiguration)
        }

        // Only a pure PERIPHERAL mode initializes the peripheral here; in DUAL it is started later
        // through onStartScan or onDualStart.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL) {
            peripheralController.initialize(context)
        }
    }

    fun onReadyAll() {
        initControllers(bluetoothMode)
        startMode(bluetoothMode)
    }

    override fun onDisconnected() {
        if (bluetoothMode.central) {
            centralController.onStopScan()
        }

        if (bluetoothMode.peripheral) {
            peripheralController.releaseResources()
        }
    }

    fun startConnections(mode: BluetoothMode = bluetoothMode, useListener: Boolean = true, runnable: (() -> Unit)? = null) {
        if (useListener) {
            scanConfiguration.clearListener()
        }

        // One permit per active role: DUAL gives 2, CENTRAL or PERIPHERAL gives 1. Each role takes
        // its permit now and returns it from its ready callback.
        val modeAll = listOf(mode.peripheral, mode.central)
        val targets = modeAll.count { it }
        val semaphore = Semaphore(targets)

        if (mode.peripheral) {
            semaphore.acquire()
            peripheralController.postAction {
                semaphore.release()
            }
        }

        if (mode.central) {
            semaphore.acquire()
            centralController.addOnReadyAction {
                semaphore.release()
            }
        }

        // Waits until every active role has released its permit, then runs the callback on the work queue.
        if (runnable != null) {
            SystemServices.runAsync {
                // Blocks the background thread until every role has returned its permit; with no
                // active role, targets is 0 and this returns at once.
                semaphore.acquire(targets)
                workQueue.execute(Runnable { runnable() })
            }
        }
    }

    override fun onReady() {
    }

    override fun onModeChanged(prevMode: BluetoothMode, newMode: BluetoothMode) {
        if (prevMode == newMode) {
            return
        }

        // Switching from CENTRAL to DUAL creates only a new peripheral controller, keeps the
        // running central one, and starts the peripheral on the work queue.
        if (prevMode == BluetoothMode.CENTRAL && newMode == BluetoothMode.DUAL) {
            initControllers(BluetoothMode.PERIPHERAL)
            workQueue.execute(Runnable { onDualStart() })
            return
        }

        // Switching from DUAL to CENTRAL waits on the peripheral only and leaves the scan
        // configuration listener in place.
        if (prevMode == BluetoothMode.DUAL && newMode == BluetoothMode.CENTRAL) {
            startConnections(BluetoothMode.PERIPHERAL, false)
            return
        }

        startConnections(prevMode)
        onReadyAll()
        applyCurrentMode()
    }

    fun applyCurrentMode() {
        disconnect(bluetoothMode, true)
    }

    fun disconnect(mode: BluetoothMode = bluetoothMode, useListener: Boolean = true) {
        if (useListener) {
            scanConfiguration.setListener(this)
        }

        // Central takes precedence: in DUAL only the central controller disconnects, and the
        // peripheral reconnect is skipped.
        if (mode.central) {
            centralController.disconnect()
           return
        }

        peripheralController.reconnect()
    }

    override fun onDualStart() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            peripheralController.initialize(context)
            peripheralController.reconnect()
        }
    }

    override fun onStartScan() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            peripheralController.start()
        }
    }

    override fun onStop() {
    }

    fun initControllers(mode: BluetoothMode) {
        if (mode.central) {
            centralController = createCentralController(workQueue, mobileKeys)
        }

        if (mode.peripheral) {
            peripheralController = createPeripheralController(workQueue, mobileKeys)
        }
    }

    fun createPeripheralController(worker: ScanWorker, mKeys: MobileKeys): ReaderSessionController {
        return ReaderSessionController(worker, SecureChannel(), ConnectionHolder(false), DefaultKeysHolder(mKeys))
    }

    fun createCentralController(worker: ScanWorker, mobileKeys: MobileKeys) : CentralController {
        return CentralController(worker, this, ScanWorkerAdapter(), ScanCallbackAdapter(), ConnectionHolder(false), DefaultKeysHolder(mobileKeys))
    }
}
