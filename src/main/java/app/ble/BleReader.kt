package app.ble

import com.assaabloy.mobilekeys.api.ble.Movement
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * A reader that connected to the phone's GATT server (the phone advertises, the reader connects): it was not
 * scanned, so it has no signal history; its group is its [ReaderInfo].
 */
class BleReader(address: String, name: String?, val info: ReaderInfo) : Reader(name, address, info) {
    override fun getMovement(): Movement = Movement.STATIC

    override fun lastScanTimeStamp(): Long = 0L

    override fun rawRssi(): Int = 0

    override fun rssi(): Int = 0

    override fun scanHistory(): Collection<Long> = emptyList()
}
