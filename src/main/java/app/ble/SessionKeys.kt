package app.ble

/** The keys' view of reader sessions: whether a device may open one, and closing a device's session. */
interface SessionKeys {
    fun accepts(device: BleDevice): Boolean

    fun closeSession(device: BleDevice?)
}
