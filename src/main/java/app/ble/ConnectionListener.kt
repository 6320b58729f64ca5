package app.ble

import com.assaabloy.mobilekeys.api.ble.SessionState

/** Told by the GATT client of its connection to a reader: connected, disconnected, failed, and each state on the way. */
interface ConnectionListener {
    /** Connected to [device]; [retriesLeft] connection attempts are left after this one. */
    fun onDeviceConnected(device: TrackedDevice?, retriesLeft: Int)

    fun onDeviceDisconnected(device: TrackedDevice?, state: SessionState)

    /** The connection to [device] failed or was lost in [state]. */
    fun onDeviceError(device: TrackedDevice?, state: SessionState)

    fun onStateChanged(state: SessionState)
}
