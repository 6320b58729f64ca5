package app.ble

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController

class ReaderStartTask(
    val controller: ReaderSessionController,
    val context: Context
) : Runnable {
    override fun run() {
        controller.log
        controller.context = context
        controller.setReconnectEnabled(false)
        val mApi: MobileKeysApi = MobileKeysApi.getInstance()
        val rcc: ReaderConnectionController = mApi.getReaderConnectionController()
        val lockUuids = rcc.getScanConfiguration().lockServiceCodeUuids()
        val uuids = lockUuids.keys.toList()
        controller.settings = ReaderConfig(uuids)
        controller.advertiser = AdvertiserFactory.create(context,
            controller.executor as ConnectionConfig,
            controller.settings as AdvertiseConfig,
            controller as BeaconConfig
        )

        val keys = controller.keys
        if (keys == null) {
            throw NullPointerException()
        }
        controller.reportSender = ReportSender(keys.reportChannel())
        val session = controller.keyStore.createSession(controller.executor as ConnectionConfig,
            context,
            controller as SessionEventsListener,
            controller.settings as AdvertiseConfig
        )
        session.start()
        controller.timeoutTimer = session
    }
}
