package app.ble

import android.bluetooth.BluetoothGattService
import java.util.concurrent.Semaphore

/**
 * Releases [semaphore] each time a GATT service is reported, so that a thread waiting on it
 * can continue.
 */
class ServiceDiscoveredReleaser(
    private val semaphore: Semaphore,
) : (Int, BluetoothGattService) -> Unit {

    fun onServiceDiscovered(status: Int, service: BluetoothGattService) {
        semaphore.release()
    }

    override fun invoke(status: Int, service: BluetoothGattService) {
        onServiceDiscovered(status, service)
    }
}
