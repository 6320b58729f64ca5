package app.ble

/** Chooses the GATT connection priority; some devices need their own handling. */
interface PriorityPolicy {
    enum class PriorityMode {
        NORMAL,
        QUIRK
    }
}
