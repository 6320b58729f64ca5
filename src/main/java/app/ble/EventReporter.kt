package app.ble

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter

/**
 * What reports the library's events through a filter of the event names to report ([EventRepository]):
 * the filter, replaced when the server sends a new one, and the preferences it is kept in.
 */
interface EventReporter {
    val preferences: SharedPreferences
    var eventFilter: ValidEventFilter
}
