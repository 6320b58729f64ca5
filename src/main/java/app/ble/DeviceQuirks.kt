/*
 * Picks a priority mode from the device's build identity. The companion reads manufacturer,
 * product and model once per process, lowercases them with the default locale and substitutes a
 * decoded fallback for any null field. evaluate returns QUIRK when any rule accepts those values
 * and NORMAL otherwise.
 */
package app.ble

import android.os.Build
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Rules take (manufacturer, model, product) in that order; the default rule ignores the model and
 * needs both other values to match exactly.
 */
class DeviceQuirks(
    val rules: Set<(String, String, String) -> Boolean> = setOf(
        { manufacturer, _, product ->
            manufacturer == StringDecoder.decodeKeyed("", 'K', '1', '\u0002') &&
                product == StringDecoder.decode("", '\u00e4', '\u0000')
        },
    )
) {

    companion object {
        // Used when the build does not report a value.
        private val fallbackValue: String = StringDecoder.decode("", '\u00d8', '\u0005')
        /**
         * Lowercasing uses the default locale, so the lowercase form of a build value can differ
         * from one locale to another.
         */
        private val manufacturer: String = Build.MANUFACTURER?.lowercase(Locale.getDefault()) ?: fallbackValue
        private val product: String = Build.PRODUCT?.lowercase(Locale.getDefault()) ?: fallbackValue
        private val model: String = Build.MODEL?.lowercase(Locale.getDefault()) ?: fallbackValue
    }

    private val log: Logger = LoggerFactory.getLogger(DeviceQuirks::class.java)

    // With an empty rules set, any returns false, so the result is NORMAL.
    fun evaluate(): PriorityPolicy.PriorityMode =
        if (rules.any { it(manufacturer, model, product) }) {
            PriorityPolicy.PriorityMode.QUIRK
        } else {
            PriorityPolicy.PriorityMode.NORMAL
        }
}
