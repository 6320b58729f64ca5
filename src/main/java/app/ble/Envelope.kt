package app.ble

/** Bytes together with what they are. */
interface Envelope {
    val bytes: ByteArray
    val info: Info

    /** What an envelope holds. */
    interface Info
}
