package app.ble

import com.assaabloy.mobilekeys.api.ble.SessionState

/** Told by the GATT server of its start, its devices and their sessions, and its close. */
interface SessionEventsListener {
    fun onStarted() {}

    fun onStateChanged(state: SessionState)

    /** The session for a device that connected, or null when none can be had. */
    fun createSession(device: BleDevice): GattSession?

    fun onDisconnected(device: BleDevice?, state: SessionState)

    fun onClosed() {}
}
