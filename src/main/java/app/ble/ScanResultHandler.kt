/*
 * Runs on demand to turn one BLE scan result into a ScanEvent with an RSSI offset added and a
 * millisecond timestamp, then hands the event to the scanner.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

public class ScanResultHandler(private val owner: BleScanner.ResultCallback, private val scanResult: ScanResult) : Runnable {

    override fun run() {
        try {
            val device: BluetoothDevice = scanResult.device
            val rssiOffset = BleScanner.rssiOffset(scanResult.rssi)
            // For example, timestampNanos 5000000000 becomes 5000 ms.
            val event = ScanEvent.create(device.address, scanResult.rssi + rssiOffset, scanResult.scanRecord!!.bytes, scanResult.timestampNanos / 1000000L)
            owner.scanner.dispatchEvent(event)
            event.recycle()
        }
        catch (e : SecurityException) {
            // The scan result is dropped.
        }
    }
}
