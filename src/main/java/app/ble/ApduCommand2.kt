package app.ble

import com.assaabloy.mobilekeys.api.ble.BleSessionReport

/** Sends the report of a finished reader session; reset before a new session starts. */
interface ApduCommand2 {
    /** Sends [report] of the session opened at [startTime] (ms). */
    fun sendReport(report: BleSessionReport, startTime: Long)

    fun reset()

    /** Runs the command as an [ApduHandler] request: readies it for the next session's report. */
    fun execute()
}
