package app.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** How readers are scanned for: the scan mode and the readers' service UUIDs, with optional Android overrides. */
interface ReaderSettings {
    fun scanMode(): ScanMode

    fun lockServiceCodeUuids(): Map<Int, UuidPair>

    /** A filter builder to start from, or null for a plain one. */
    fun scanFilterBuilder(): ScanFilter.Builder?

    /** Settings to scan with, or null to build them from [scanMode]. */
    fun scanSettings(): ScanSettings?
}
