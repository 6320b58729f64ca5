package app.ble

/** The Bluetooth device a reader is heard through, known by its address: the key of [ConnectionPool]'s devices. */
data class BLEDevice(val address: String)
