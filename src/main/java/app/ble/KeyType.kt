package app.ble

/**
 * The kind of key a [BufferedEvent] reports (by its name). No caller of the library names a kind, so none is
 * declared here.
 */
enum class KeyType
