/*
 * Tests pool entries against one fixed time. Each expired entry updates the pool's counters and
 * places a prepared copy in the store, then returns true.
 */
package app.ble

class EvictionPredicate(
    private val cache: ConnectionPool,
    private val nowMillis: Long,
) : (MutableMap.MutableEntry<BLEDevice, TrackedDevice>) -> Boolean {

    override fun invoke(entry: MutableMap.MutableEntry<BLEDevice, TrackedDevice>): Boolean {
        val device = entry.value
        // The comparison is strict: with expiry 1000, a time of 1000 returns false and 1001
        // returns true.
        return if (nowMillis > device.filter.expiresAtMillis()) {
            if (device.group.uuidFactory().isEphemeral) {
                cache.activeCount--
                if (cache.activeCount <= 0) {
                    cache.eventSink.flush()
                }
            }
            cache.prepareDevice(device).also(cache.store::add)
            true
        } else {
            false
        }
    }
}
