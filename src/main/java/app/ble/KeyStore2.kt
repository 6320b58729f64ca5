package app.ble

import android.content.Context

/** Makes the GATT session a reader side serves its devices with: a [BleGattServer]. */
open class KeyStore2 {
    open fun createSession(
        connectionConfig: ConnectionConfig,
        context: Context,
        listener: SessionEventsListener,
        advertiseConfig: AdvertiseConfig
    ): BaseSession = BleGattServer(connectionConfig, context, listener, advertiseConfig)
}
