package app.ble

import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.Logger

/** The library's events under the name its analytics code gives them. */
typealias Event = ApduMessage

/** What maps the events on their way to analytics: the library's response mappers. */
typealias EventProcessor = ResponseMapper

/**
 * Tracks this event with the analytics client under its level's name, with its values, and adds its default
 * counters to the user's profile.
 */
internal fun Event.report(mixpanel: MixpanelAPI, deviceInfo: DeviceInfo, settings: AnalyticsSettings, logger: Logger) {
    mixpanel.trackMap(type.eventName, values)
    if (defaults.isNotEmpty()) {
        mixpanel.identify(settings.userId)
        mixpanel.people.increment(defaults)
    }
}

/** Event lists as the analytics code starts them. */
internal object EventLists {
    fun wrap(event: Event): Iterable<Event> = listOf(event)
}
