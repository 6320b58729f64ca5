/*
 * Sends app events to Mixpanel after passing each one through a chain of event processors, and
 * registers super properties that describe the device, build and app. Construction sets up the
 * throttle, the Mixpanel instance, the debuggable flag and the logger, and then registers the
 * super properties. The property keys come from TextCodec calls. updateDeviceId stores device-id
 * properties and, when the throttle allows the given code, tracks a ValueRecord through the same
 * path as track.
 */
package app.ble

import android.content.Context
import android.content.pm.ApplicationInfo
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class Analytics(
    context: Context,
    private val deviceInfo: DeviceInfo,
    override val settings: AnalyticsSettings,
    private val applicationName: String,
    private val eventParameters: EventParameters,
    private val processors: List<EventProcessor>
) : AnalyticsTracker {

    companion object FeatureFlags {
        private var aConstant1 = ""
        private var aConstant2 = ""
        private var aConstant3 = ""
        private var aConstant4 = ""
        private var aConstant5 = ""
        private var aConstant6 = ""
        private var aConstant7 = ""
        private var aConstant8 = ""
        private var aConstant9 = ""
        private var aConstant10 = ""
        private var aConstant11 = ""
        private var aConstant12 = ""

        /**
         * Runs once, when the companion is first used. It rewrites each of the twelve fields in
         * place through TextCodec, and each field is touched exactly once.
         */
        init {
            aConstant6 = TextCodec.decode(aConstant6, 'f', 'n', '\u0002')
            aConstant5 = TextCodec.decodeSimple(aConstant5, '\u00bd', '\u0000')
            aConstant8 = TextCodec.decode(aConstant8, 'v', 'h', '\u0002')
            aConstant2 = TextCodec.decodeSimple(aConstant2, '\u0093', '\u0004')
            aConstant12 = TextCodec.decode(aConstant12, '\u001d', '\u00e9', '\u0000')
            aConstant1 = TextCodec.decodeSimple(aConstant1, '"', '\u0004')
            aConstant11 = TextCodec.decode(aConstant11, 'S', '\u00eb', '\u0003')
            aConstant3 = TextCodec.decode(aConstant3, '\u0080', '~', '\u0002')
            aConstant7 = TextCodec.decodeSimple(aConstant7, '\u00c9', '\u0002')
            aConstant4 = TextCodec.decode(aConstant4, 'Z', '\u00b3', '\u0003')
            aConstant10 = TextCodec.decode(aConstant10, 'B', '\u00f4', '\u0000')
            aConstant9 = TextCodec.decode(aConstant9, '\u009f', '\u00d7', '\u0003')
        }

        /**
         * Always returns false, so the super property built from it in registerSuperProperties is
         * always false.
         */
        private fun isActive(): Boolean {
            return false
        }
    }

    /**
     * Built from the device key and a PreferenceStore taken from the context; updateDeviceId asks
     * it whether a code should be tracked.
     */
    private val throttle = ReportThrottle(deviceKey(deviceInfo), PreferenceStore.from(context))
    override val mixpanel: MixpanelAPI = createMixpanel(context)
    private val debuggable: Boolean = checkDebuggable(context)
    private val logger: Logger = LoggerFactory.getLogger(Analytics::class.java)!!

    /**
     * This block comes after the property declarations, so mixpanel and debuggable are already set
     * when registerSuperProperties reads them.
     */
    init {
        registerSuperProperties()
    }

    private fun createMixpanel(context: Context): MixpanelAPI {
        val instance: MixpanelAPI = MixpanelAPI.getInstance(context, TextCodec.decodeSimple("", '\u00cd', '\u0000'))
        return instance
    }

    /**
     * Each processor, in list order, maps the whole current iterable, so it may drop events or add
     * more. Every event that comes out goes to the callback. With an empty processor list, only
     * the original event is passed on.
     */
    private fun dispatchEvent(event: Event, name: (Event) -> Unit) {
        var eventResponses: Iterable<Event> = EventLists.wrap(event)
        for (processor in processors) {
            eventResponses = processor.mapResponses(eventResponses)
        }
        eventResponses.forEach { r ->
            name.invoke(r)
        }
    }

    /**
     * Concatenates manufacturer, model, OS version and app version, in that order.
     */
    private fun deviceKey(deviceInfo: DeviceInfo): String {
        return deviceInfo.manufacturer().toString() + "" + deviceInfo.model() + "" + deviceInfo.osVersion() + "" +
            deviceInfo.appVersion()
    }

    /**
     * Returns a new map on each call. A null deviceId leaves out the id entry, so only the second
     * entry is present.
     */
    private fun buildProperties(deviceId: String?): MutableMap<String, Any> {
        val properties = mutableMapOf<String, Any>()
        deviceId?.let { id ->
            properties[TextCodec.decode("", '^', '+', '\u0000')] = id
        }
        properties[TextCodec.decodeSimple("", '\u0095', '\u0002')] = ""
        return properties
    }

    private fun checkDebuggable(context: Context): Boolean {
        return hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)
    }

    override fun setDeviceId(deviceId: String) {
        mixpanel.registerSuperPropertiesMap(buildProperties(deviceId))
    }

    override fun registerSuperProperties() {
        val properties = mutableMapOf<String, Any?>(
            TextCodec.decodeSimple("", '\u00cc', '\u0004') to applicationName,
            TextCodec.decodeSimple("", '\u007f', '\u0005') to deviceInfo.appVersion(),
            TextCodec.decodeSimple("", 'g', '\u0003') to deviceKey(deviceInfo),
            TextCodec.decode("", 'j', '\u00d3', '\u0002') to deviceInfo.sdkVersion(),
            TextCodec.decodeSimple("", '%', '\u0003') to isActive(),
            TextCodec.decode("", 't', '\u0081', '\u0000') to debuggable
        )
        val customValue = eventParameters.customEventValue()
        // A null custom value is not put in the map; instead, one super property is removed from
        // Mixpanel before the map is registered.
        if (customValue != null) {
            properties[TextCodec.decode("", 'S', 'U', '\u0003')] = customValue
        } else {
            mixpanel.unregisterSuperProperty(TextCodec.decodeSimple("", '\u00da', '\u0000'))
        }
        mixpanel.registerSuperPropertiesMap(properties)
    }

    /**
     * Bitwise test, for example flags 0b110 with flag 0b010 gives 0b010, which is nonzero, so the
     * result is true.
     */
    fun hasFlag(flags: Int, flag: Int): Boolean {
        return (flags and flag) != 0
    }

    override fun track(event: Event) {
        dispatchEvent(event) { processed ->
            processed.report(mixpanel, deviceInfo, settings, logger)
        }
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class)
    override fun updateDeviceId(deviceId: String, code: Int) {
        val properties = buildProperties(deviceId)
        mixpanel.registerSuperPropertiesMap(properties)
        // The device-id properties are registered whether or not the throttle lets the code be
        // tracked.
        if (throttle.shouldReport(code)) {
            track(ValueRecord(code))
        }
    }

    /**
     * Mixpanel starts timing this event name and attaches the elapsed time when an event with the
     * same name is tracked later.
     */
    override fun startTimer(kind: LevelStatus) {
        mixpanel.timeEvent(kind.eventName)
    }
}
