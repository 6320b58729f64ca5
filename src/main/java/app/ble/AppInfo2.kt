package app.ble

import android.content.Context

/**
 * The app's side of the library's event reporting: the address of the service the list of reported events is
 * read from. Like the library's other server addresses it is one of its hidden strings, so it is not available
 * here and [getInfo] throws [HiddenStringUnavailableException].
 */
object AppInfo2 {
    @JvmStatic
    fun getInfo(context: Context): String {
        throw HiddenStringUnavailableException("AppInfo2")
    }
}
