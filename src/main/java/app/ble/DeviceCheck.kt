package app.ble

import android.content.Context
import android.content.pm.PackageManager
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper

/** Whether this device can hold mobile keys at all: it opens doors over BLE or by NFC card emulation. */
object DeviceCheck {
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        BleSupportHelper.supportsBle(context) ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
}
