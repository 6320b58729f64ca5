/*
 * Returns true only below Android N when the manufacturer or brand matches one decoded name,
 * ignoring case.
 */
package app.ble

import android.os.Build

object LegacyDeviceCheck : () -> Boolean {
    override operator fun invoke(): Boolean = with(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        this && listOf(Build.MANUFACTURER, Build.BRAND)
            .any { it.equals(StringDecoder.decodeCompact("", 'ï', '\u0003'), ignoreCase = true) }
    }
}
