package app.ble

/** Makes the session of a device that connected, reporting to [callbacks], or null when none can be made. */
interface ReaderStartFactory {
    fun create(
        settings: ReaderSettings,
        callbacks: ConnectionCallbacks,
        executor: ScanWorker,
        eventListener: ReaderEventListener
    ): ConnectionHandle?
}
