/*
 * Sends each message to analytics under its type's event name, adding session length in whole
 * hours and the user id.
 */
package app.ble

import java.util.concurrent.TimeUnit

internal class EventTracker(private val analytics: AnalyticsTracker) : (ApduMessage) -> Unit {

    override fun invoke(event: ApduMessage) {
        val map = event.values.toMutableMap()
        // Hours are truncated: 5,400,000 ms gives 1.
        map[StringCipher.decode("", '\u009a', '\u0001')] = TimeUnit.MILLISECONDS.toHours(analytics.appInfo.sessionMillis)
        map[StringCipher.decode("", '\b', '\u0000')] = analytics.settings.userId
        analytics.mixpanel.trackMap(event.type.eventName, map)
    }
}
