package app.ble

/**
 * Lets a code be reported once for a device: the last code reported for [deviceKey] is kept in [store], and
 * the same code again is not reported.
 */
internal class ReportThrottle(private val deviceKey: String, private val store: PreferenceStore) {

    fun shouldReport(code: Int): Boolean {
        val preferences = store.preferences
        if (preferences.contains(deviceKey) && preferences.getInt(deviceKey, 0) == code) {
            return false
        }
        preferences.edit().putInt(deviceKey, code).apply()
        return true
    }
}
