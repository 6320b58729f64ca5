package app.ble

import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import java.util.Queue

/** Puts the report of a reader session on [channel], once per session (a [reset] starts the next one). */
class ReportSender(private val channel: Queue<SentReport>) : ApduCommand2 {
    /** A session's report and when (ms) its opening started. */
    class SentReport(val report: BleSessionReport, val startTime: Long)

    @Volatile private var sent = false

    override fun sendReport(report: BleSessionReport, startTime: Long) {
        if (sent) {
            return
        }
        sent = true
        channel.add(SentReport(report, startTime))
    }

    override fun reset() {
        sent = false
    }

    override fun execute() = reset()
}
