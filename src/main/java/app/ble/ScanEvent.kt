package app.ble

import android.bluetooth.le.ScanResult

/** One advertisement the scanner heard, handed to its [ScanHost]: Android's [result], or its parts as [heard] ([create]). */
class ScanEvent(val result: ScanResult?) {
    /** Who, how strong, the advertisement's bytes and when (ms); null once [recycle]d. */
    var heard: app.ble.ScanResult? = null
        private set

    /** Lets go of what was heard, once the host has had the event. */
    fun recycle() {
        heard = null
    }

    companion object {
        @JvmStatic
        fun create(address: String, rssi: Int, bytes: ByteArray, timestamp: Long): ScanEvent =
            ScanEvent(null).apply { heard = app.ble.ScanResult.create(address, rssi, bytes, timestamp) }
    }
}
