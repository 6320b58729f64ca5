package app.ble

import android.content.Context

/** Makes the GATT session a reader side serves its devices with. */
interface KeyStore2 {
    fun createSession(
        connectionConfig: ConnectionConfig,
        context: Context,
        listener: SessionEventsListener,
        advertiseConfig: AdvertiseConfig
    ): BaseSession
}
