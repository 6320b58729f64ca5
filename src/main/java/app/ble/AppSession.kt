package app.ble

import android.os.Process
import android.os.SystemClock

/** The running app's session: it lasts as long as the app's process. */
object AppSession {
    /** How long the session has run so far. */
    val sessionMillis: Long
        get() = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
}
