package app.ble

import android.bluetooth.le.ScanResult

/** One advertisement the scanner heard, handed to its [ScanHost]. */
class ScanEvent(val result: ScanResult)
