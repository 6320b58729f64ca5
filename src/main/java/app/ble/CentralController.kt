package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import java.util.concurrent.Executor

/**
 * The central (scanning) role of the BLE service: opens readers one at a time on its work queue
 * ([OpenReaderTask], [OpenTask]) and takes its parts down on a reset ([ResetRunnable]).
 *
 * [opener] carries out an opening (connects to the reader); [gate] tells whether a reset must wait for the
 * session in progress.
 */
class CentralController(
    private val executor: Executor,
    val components: Components,
    private val gate: Gate,
    private val opener: (OpeningTriggerAction) -> Unit,
) {
    /** Addresses of the readers opened since the last reset. */
    private val opened = HashSet<String>()
    private var busy = false
    private var callback: (() -> Unit)? = null

    /** Opens [reader] on the work queue. */
    fun open(reader: Reader, openingType: OpeningType) {
        executor.execute(OpenReaderTask(this, reader, openingType))
    }

    /** A reader was seen: opens it on the work queue when [autoOpen] and it is not opened yet. */
    fun onReaderSeen(reader: Reader, openingType: OpeningType, autoOpen: Boolean) {
        executor.execute(OpenTask(this, autoOpen, reader, openingType))
    }

    /** Resets on the work queue; [callback] runs once the parts are taken down. */
    fun reset(callback: (() -> Unit)?) {
        executor.execute(ResetRunnable(this, callback))
    }

    val isBusy: Boolean
        get() = busy

    /** The parts a reset takes down. */
    class Components(val bluetooth: Link, val scanner: Scanner, val retry: Retry, val listener: Listener) {
        @Volatile
        var stopped: Boolean = false
    }

    interface Link {
        fun disconnect()
        fun close()
    }

    interface Scanner {
        fun destroy()
    }

    interface Retry {
        fun reset()
    }

    interface Listener {
        fun clear()
    }

    fun interface Gate {
        fun allows(controller: CentralController): Boolean
    }

    companion object {
        @JvmStatic
        fun handleOpeningAction(owner: CentralController, action: OpeningTriggerAction) {
            if (owner.components.stopped) {
                return
            }
            owner.opened.add(action.reader().address())
            owner.busy = true
            owner.opener(action)
        }

        @JvmStatic
        fun isOpened(owner: CentralController, reader: Reader): Boolean = reader.address() in owner.opened

        @JvmStatic
        fun getGate(owner: CentralController): Gate = owner.gate

        @JvmStatic
        fun resetState(owner: CentralController) {
            owner.opened.clear()
            owner.busy = false
        }

        @JvmStatic
        fun setBusy(owner: CentralController, busy: Boolean) {
            owner.busy = busy
        }

        /** Keeps [callback] for the reset that follows the session in progress. */
        @JvmStatic
        fun finish(owner: CentralController, callback: (() -> Unit)?) {
            owner.callback = callback
        }

        @JvmStatic
        fun getCallback(owner: CentralController): (() -> Unit)? = owner.callback
    }
}
