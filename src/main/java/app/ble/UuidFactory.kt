package app.ble

import java.util.UUID

/** Makes the UUIDs of a numbered service from a base UUID. */
object UuidFactory {
    /** The base UUID with [index] added to its low bits. */
    @JvmStatic
    fun createUuid(base: String, index: Int): UUID {
        val uuid = UUID.fromString(base)
        return UUID(uuid.mostSignificantBits, uuid.leastSignificantBits + index)
    }

    @JvmStatic
    fun serviceUuid(base: String, index: Int): UUID = createUuid(base, index)

    @JvmStatic
    fun characteristicUuid(base: String, index: Int): UUID = createUuid(base, index)
}
