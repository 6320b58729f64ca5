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

        /** The iBeacon proximity UUID of the service [index]: made from its base as a service UUID is. */
        @JvmStatic
        fun createBeaconUuid(base: String, index: Int): UUID = createUuid(base, index)

        /**
         * The manufacturer data of a connectable advertisement carrying the key. Its byte layout is the reader
         * protocol's and no code of app.ble shows it, so it is not written here.
         */
        @JvmStatic
        fun buildManufacturerData(keyId: Int, keyValue: ByteArray): ByteArray =
            throw UnsupportedOperationException("the manufacturer data layout is not shown by app.ble")

        /**
         * The scan response of a connectable advertisement: the key and session values as manufacturer data.
         * Its byte layout is the reader protocol's and no code of app.ble shows it, so it is not written here.
         */
        @JvmStatic
        fun buildAdvertisementBytes(
            keyId: Int, keyValue: ByteArray, serialNumber: ByteArray, sessionKey: ByteArray, counter: Int,
            nonce: ByteArray, flags: Int, useManufacturerData: Boolean, keyLength: Int, signature: ByteArray,
            timestamp: Long
        ): ByteArray = throw UnsupportedOperationException("the advertisement bytes layout is not shown by app.ble")

        @JvmStatic
        fun serviceUuid(base: String, index: Int): UUID = createUuid(base, index)

        @JvmStatic
        fun characteristicUuid(base: String, index: Int): UUID = createUuid(base, index)
    }
}
