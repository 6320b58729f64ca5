package app.ble

import android.content.Context
import android.os.Build

/** The device and app the library runs on, as its analytics events describe them. */
class DeviceInfo(context: Context) {
    private val appVersion: String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun manufacturer(): String = Build.MANUFACTURER

    fun model(): String = Build.MODEL

    fun osVersion(): String = Build.VERSION.RELEASE

    fun appVersion(): String? = appVersion

    fun sdkVersion(): Int = Build.VERSION.SDK_INT
}
