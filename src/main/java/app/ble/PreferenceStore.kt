package app.ble

import android.content.Context
import android.content.SharedPreferences

/**
 * The library's store in its shared preferences. Written minimally here for [ReportThrottle] (the Seos
 * session store side of it belongs with the session code).
 */
open class PreferenceStore(val preferences: SharedPreferences) {

    companion object {
        @JvmStatic
        fun from(context: Context): PreferenceStore = PreferenceStore(AppPreferences.getDefaultPreferences(context))
    }
}
