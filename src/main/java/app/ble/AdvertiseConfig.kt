package app.ble

/**
 * What a reader side advertises and serves: its GATT service, characteristic and descriptor UUIDs, and how
 * [BleAdvertiser] advertises those services (the service UUIDs it advertises are the ones the GATT server serves).
 */
interface AdvertiseConfig {
    /** The indices of the services to serve, each one UUID from the bases below. */
    val serviceIndices: List<Int>
    val serviceUuidBase: String
    val characteristicUuidBase: String
    val descriptorUuid: String

    /** Whether an iBeacon (non-connectable) advertisement runs beside each connectable one. */
    val nonConnectableEnabled: Boolean
    /** The adapter name to advertise, or null/empty to advertise none. */
    val deviceName: String?
    /** An AdvertiseSettings.ADVERTISE_MODE_* value. */
    val advertiseMode: Int
    /** An AdvertiseSettings.ADVERTISE_TX_POWER_* value. */
    val txPowerLevel: Int
    /** Whether the connectable advertisement carries the key as manufacturer data (else in the scan response). */
    val useManufacturerData: Boolean
    val manufacturerId: Int
    val keyId: Int
    val keyValue: ByteArray
    val serialNumber: ByteArray
    val sessionKey: ByteArray
    val counter: Int
    val nonce: ByteArray
    val flags: Int
    val keyLength: Int
    val signature: ByteArray
    val timestamp: Long
    /** The base of the iBeacon proximity UUIDs, one per advertised service index. */
    val beaconUuid: String
    /** Hex; its first 4 bytes are the iBeacon major and minor. */
    val beaconIdentifier: String
}
