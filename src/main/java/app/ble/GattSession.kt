package app.ble

/**
 * A [Connection] as the GATT server drives it: bytes written by the device come in, pending
 * bytes go out as notifications.
 */
interface GattSession : Connection {
    fun hasDataToSend(): Boolean = isBusy()

    fun getPendingData(): ByteArray = getOutgoingBytes()

    fun receive(value: ByteArray) = onBytesReceived(value)

    fun acceptsDevice(device: BleDevice): Boolean = connect(device)

    fun reset() = disconnect()

    fun setMtu(mtu: Int) = updateMtu(mtu)

    /** Drops what is left of the bytes received before a new write. */
    fun clearBuffer()
}
