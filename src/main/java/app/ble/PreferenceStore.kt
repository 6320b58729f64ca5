package app.ble

import android.content.Context
import android.content.SharedPreferences

/**
 * The library's store in its shared preferences: the key store backed session store the secure element
 * connection uses from API 23 on ([SecureElementConnectionFactory]), and the preferences the report throttle
 * keeps its last reported code in ([ReportThrottle]).
 */
internal open class PreferenceStore(val preferences: SharedPreferences) : KeyStoreCipher(preferences) {

    companion object {
        @JvmStatic
        fun from(context: Context): PreferenceStore = PreferenceStore(AppPreferences.getDefaultPreferences(context))
    }
}
