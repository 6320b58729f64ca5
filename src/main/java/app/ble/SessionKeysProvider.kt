package app.ble

/** Mobile keys that hand out their [SessionKeys]. */
interface SessionKeysProvider {
    fun sessionKeys(): SessionKeys
}
