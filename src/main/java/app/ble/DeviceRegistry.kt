package app.ble

import com.assaabloy.mobilekeys.api.ble.Device
import java.util.concurrent.ConcurrentHashMap

/** The devices connected to the reader side, by address; a device leaves it when it disconnects. */
object DeviceRegistry {
    private val devices = ConcurrentHashMap<String, Device>()

    @JvmStatic
    fun remove(device: Device?) {
        if (device != null) {
            devices.remove(device.address())
        }
    }
}
