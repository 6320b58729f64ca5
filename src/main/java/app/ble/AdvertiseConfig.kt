package app.ble

/** What a reader side advertises and serves: its GATT service, characteristic and descriptor UUIDs. */
interface AdvertiseConfig {
    /** The indices of the services to serve, each one UUID from the bases below. */
    val serviceIndices: List<Int>
    val serviceUuidBase: String
    val characteristicUuidBase: String
    val descriptorUuid: String
}
