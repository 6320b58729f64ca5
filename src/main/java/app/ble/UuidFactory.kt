package app.ble

import java.util.UUID

/**
 * The UUID settings of a group of readers: whether the group's readers advertise short-lived (ephemeral)
 * identities, which [ConnectionPool] counts while they are in range. Its companion makes the UUIDs of a
 * numbered service from a base UUID.
 */
class UuidFactory(val isEphemeral: Boolean) {
    companion object {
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
}
