package app.ble

/** Receives what a [BaseBleScanner] hears. */
interface ScanHost {
    fun onScanEvent(event: ScanEvent)
}
