package app.ble

import com.assaabloy.mobilekeys.api.ble.Movement
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter

/**
 * A reader a [ReaderScanner] keeps: heard through [device] as [info] tells, its signal smoothed by [filter].
 * Callers are handed a [snapshotReader] of it.
 */
class ReaderDevice(
    name: String,
    val device: BLEDevice,
    val info: ReaderScanner.DeviceInfo,
    private val filter: SignalFilter
) : Reader(name, device.address, info.group) {

    init {
        filter.addSample(info.result.rssi, info.result.timestamp, RssiSensitivity.NORMAL.weight())
    }

    /** One advertisement shows no movement. */
    override fun getMovement(): Movement = Movement.STATIC

    override fun lastScanTimeStamp(): Long = filter.lastSampleMillis()

    override fun rawRssi(): Int = info.result.rssi

    override fun rssi(): Int = filter.filteredRssi()

    override fun scanHistory(): Collection<Long> = listOf(info.result.timestamp)

    /** The reader as it stands now, unchanged by later samples. */
    fun snapshotReader(): SnapshotReader =
        SnapshotReader(rssi(), rawRssi(), lastScanTimeStamp(), name(), address(), info.group, movement, scanHistory())
}
