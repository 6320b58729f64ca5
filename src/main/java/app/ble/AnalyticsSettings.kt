package app.ble

/** The analytics settings of the app using the library: the user the tracked events are reported for. */
class AnalyticsSettings(val userId: String)
