package app.ble

import com.assaabloy.mobilekeys.api.MobileKeys
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/** The library's mobile keys; the storage code reports its key and storage errors to [connectionCallback]. */
open class DefaultMobileKeys : MobileKeys {
    var connectionCallback: ConnectionCallback? = null

    private val reports: Queue<ReportSender.SentReport> = ConcurrentLinkedQueue()

    /** Where the reports of finished reader sessions go, oldest first, until they are taken for upload. */
    fun reportChannel(): Queue<ReportSender.SentReport> = reports
}
