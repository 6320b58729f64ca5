package app.ble

import com.assaabloy.mobilekeys.api.ble.Device
import java.io.Flushable

/**
 * The readers heard lately, keyed by their Bluetooth device. Readers not heard for a while are evicted
 * ([EvictionPredicate]) into [store]; when the last reader of an ephemeral group goes, [eventSink] is flushed.
 */
class ConnectionPool(val eventSink: Flushable) {
    val devices: MutableMap<BLEDevice, TrackedDevice> = LinkedHashMap()

    /** Readers of ephemeral groups in the pool. */
    var activeCount: Int = 0

    /** The readers evicted, in the order they went. */
    val store: MutableList<Device> = ArrayList()

    fun track(key: BLEDevice, device: TrackedDevice) {
        if (devices.put(key, device) == null && device.group.uuidFactory().isEphemeral) {
            activeCount++
        }
    }

    /** Evicts the readers whose signal expired before [nowMillis]. */
    fun evictExpired(nowMillis: Long) {
        devices.entries.removeAll(EvictionPredicate(this, nowMillis))
    }

    /** What is kept of an evicted reader: its name and address. */
    fun prepareDevice(device: TrackedDevice): Device = Device(device.name(), device.address())
}
