package app.ble

/** The session a reader start makes for a device that connected to the GATT server. */
interface ConnectionHandle : GattSession
