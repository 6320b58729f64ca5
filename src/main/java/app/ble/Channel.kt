package app.ble

import com.assaabloy.mobilekeys.api.ble.Device

/**
 * A [GattSession] as the GATT client drives it: opened for the reader's device, bytes notified by the reader
 * come in, pending bytes go out as characteristic writes.
 */
interface Channel : GattSession {
    fun open(device: Device): Boolean = connect(device)

    fun close() = reset()

    val dataToSend: ByteArray
        get() = getPendingData()

    /** A notification came: drops what is left of the bytes received before. */
    fun dataReceived() = clearBuffer()

    /** The bytes the reader sent. */
    fun dataSent(data: ByteArray) = receive(data)
}
