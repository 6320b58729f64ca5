package app.ble

import com.mixpanel.android.mpmetrics.MixpanelAPI

/**
 * What tracks the library's events for analytics ([Analytics] is the one): the analytics client, the settings
 * of the signed-in user, and the app session the events belong to.
 */
interface AnalyticsTracker {
    val mixpanel: MixpanelAPI
    val settings: AnalyticsSettings
    val appInfo: AppSession
        get() = AppSession

    fun setDeviceId(deviceId: String)

    fun registerSuperProperties()

    fun track(event: ApduMessage)

    @Throws(IllegalAccessException::class, NoSuchMethodException::class)
    fun updateDeviceId(deviceId: String, code: Int)

    fun startTimer(kind: ApduMessage.LevelStatus)
}
