package app.ble

import android.bluetooth.BluetoothGattService
import java.util.concurrent.Semaphore

/** Releases the waiting GATT server start once the service it added is added. */
class ServiceAddedHandler(private val semaphore: Semaphore) : (Int, BluetoothGattService) -> Unit {
    override fun invoke(status: Int, service: BluetoothGattService) {
        semaphore.release()
    }
}
