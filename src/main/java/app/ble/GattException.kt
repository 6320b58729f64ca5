package app.ble

/** A GATT step of the client failed; [fatal] when the connection cannot go on. */
class GattException(message: String, val fatal: Boolean = false) : Exception(message)
