package app.ble

/**
 * A scanner of readers of type [T]: makes a [ReaderDevice] of each reader heard ([createDevice]) and hands callers
 * what it keeps as their own value ([unwrap]).
 */
abstract class ReaderScanner<T>(
    protected val settings: ReaderSettings,
    protected val connectionConfig: ConnectionConfig,
    protected val params: ReaderParams,
    protected val modeHost: ModeHost
) {
    abstract fun unwrap(source: T): T

    abstract fun createDevice(readerName: String, deviceInfo: DeviceInfo): ReaderDevice

    /** What was heard of a reader: its advertisement ([result]: address, signal strength, time) and its [group]. */
    class DeviceInfo(val result: ScanResult, val group: DeviceGroup) {
        /** The Bluetooth device the reader is heard through. */
        fun resolveDevice(): BLEDevice = BLEDevice(result.address)
    }
}
