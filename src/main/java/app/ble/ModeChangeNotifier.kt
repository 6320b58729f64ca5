/*
 * Keeps at most one Listener and forwards disconnect and mode-change events to it; events raised
 * while no listener is set are dropped.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class ModeChangeNotifier {

    private var listener: Listener? = null

    fun notifyDisconnected() {
        if (listener != null) {
            listener!!.onDisconnected()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Later notify calls do nothing until setListener is called again.
     */
    fun clearListener() {
        this.listener = null
    }

    fun notifyModeChanged(prevMode: BluetoothMode, newMode: BluetoothMode) {
        if (listener != null) {
            listener!!.onModeChanged(prevMode, newMode)
        }
    }

    interface Listener {
        fun onModeChanged(prevMode: BluetoothMode, newMode: BluetoothMode)
        fun onDisconnected()
    }
}
