package app.ble

/** Told as the Bluetooth mode's roles come up and go down. */
interface ModeHost {
    fun onReady()

    fun onDualStart()

    fun onStartScan()

    fun onStop()
}
