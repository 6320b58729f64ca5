package app.ble

import com.assaabloy.mobilekeys.api.ble.Device

/** A device connected to the GATT server: its address, name and whether it subscribed to notifications. */
class BleDevice(address: String, val name: String?) : Device(name, address) {
    private var subscribed = false

    fun isSubscribed(): Boolean = subscribed

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }
}
