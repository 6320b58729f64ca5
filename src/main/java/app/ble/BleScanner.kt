/*
 * Runs Bluetooth LE scans for lock service UUIDs and forwards each result as a ScanEvent.
 * startScan builds one filter per configured UUID and picks scan settings from the configured
 * ScanMode and the enabled flag. It then registers a fresh ResultCallback, which stopScan later
 * unregisters; the callback field is the state that ties the two together. enable and disable only
 * flip the flag and restart. Results reach listeners through the executor, with batches sorted
 * strongest signal first, and the companion maps an RSSI in dBm onto a level from 0 to 10.
 */
package app.ble

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanMode

import app.ble.ssesee

import java.util.TreeMap

import org.slf4j.LoggerFactory

open class BleScanner(
    context: Context,
    config: ConnectionConfig,
    scanHost: ScanHost,
    readerSettings: ReaderSettings
) : BaseBleScanner(context, config, scanHost, readerSettings),
    ModeHost {

    /**
     * Holds the callback of the scan in progress. It is null when none is registered, and then
     * stopScan does nothing.
     */
    private var callback: ScanCallback? = null
    private var enabled: Boolean = false
    /**
     * Android scan-mode constant from the last successful startScan, or 0 before any scan.
     * startScan compares it with the new mode so a paused scanner with an unchanged mode is not
     * restarted.
     */
    var lastScanMode: Int = 0
        private set

    val isEnabled: Boolean
        get() {
            return enabled
        }

    /**
     * Read again on each access from the base class's adapter, so it follows the adapter's current
     * LE scanner and may be null.
     */
    private val scanner: BluetoothLeScanner?
        get() {
            val adapter = bluetoothAdapter()
            return adapter.bluetoothLeScanner
        }

    /**
     * Example: power mode gives SCAN_MODE_BALANCED when active is true and SCAN_MODE_LOW_POWER
     * when it is false, while performance mode ignores active. Any other ScanMode throws, and
     * startScan catches that and returns false.
     */
    private fun computeScanMode(active: Boolean): Int {
        return when (scanConfig.scanMode()) {
            ScanMode.OPTIMIZE_PERFORMANCE -> ScanSettings.SCAN_MODE_LOW_LATENCY
            ScanMode.OPTIMIZE_POWER_CONSUMPTION -> {
                if (active) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_POWER
            }

            else -> throw UnsupportedOperationException(
                ssesee.bшш0448ш04480448ш("", '\u000c', '\u00e1', '\u0002')
            )
        }
    }

    /**
     * Open so subclasses can add settings. A report delay of 0 asks for results one at a time
     * through onScanResult rather than in batches.
     */
    open fun createSettingsBuilder(mode: Int): ScanSettings.Builder {
        return ScanSettings.Builder().setScanMode(mode).setReportDelay(0L)
    }

    override fun onScanIdle() {}

    override fun pause() {
        stopScan()
    }

    override fun onScanError() {}

    override fun isIdle(): Boolean {
        return isScanning() && !isPaused()
    }

    /**
     * Always returns true. The callback is cleared only after the scanner has stopped it; with no
     * LE scanner available it stays set.
     */
    @Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        val current = callback
        if (current != null) {
            val bleScanner = scanner
            if (bleScanner != null) {
                bleScanner.stopScan(current)
                callback = null
            }
        }
        return true
    }

    override fun disable() {
        enabled = false
        restartScan()
    }

    override fun stop() {
        stopScan()
    }

    override fun startScan(): Boolean {
        return try {
            val mode = computeScanMode(enabled)
            // A paused scanner whose mode has not changed is left as it is, and the call reports
            // false.
            if (isPaused() && mode == lastScanMode) {
                false
            } else {
                val bleScanner = scanner ?: return false
                val entries = scanConfig.lockServiceCodeUuids()
                val keys = entries.keys

                val scanMode = Integer.valueOf(mode)
                // One builder is reused for every filter. Each setServiceUuid overwrites the
                // previous UUID and build takes a snapshot, so every filter carries one UUID plus
                // whatever the configured template set.
                val builderTemplate = scanConfig.scanFilterBuilder() ?: ScanFilter.Builder()

                val filters = ArrayList<ScanFilter>(entries.size)
                for (uuid in entries.values) {
                    val parcelUuid = ParcelUuid(uuid.serviceUuid)
                    val filter = builderTemplate.setServiceUuid(parcelUuid).build()
                    filters.add(filter)
                }

                // Settings from the configuration replace the computed ones entirely, including
                // the mode, but lastScanMode still records the computed mode.
                val customSettings = scanConfig.scanSettings()
                val settings = customSettings ?: createSettingsBuilder(mode).build()

                val newCallback = ResultCallback()
                // Stored before startScan so that stopScan can unregister this same instance.
                callback = newCallback

                bleScanner.startScan(filters, settings, newCallback)
                // Recorded only after startScan has returned without throwing.
                lastScanMode = mode

                true
            }
        } catch (ex: SecurityException) {
            ex.message
            false
        } catch (ex: Exception) {
            ex.message
            false
        }
    }

    /**
     * Only sets the flag. computeScanMode reads it at the next startScan, where it matters only in
     * power-saving mode.
     */
    override fun enable() {
        enabled = true
        restartScan()
    }

    inner class ResultCallback : ScanCallback() {
        val scanner: BleScanner get() = this@BleScanner

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.size
            // Sorts the list in place, strongest RSSI first, before handing each result to the
            // executor.
            results.sortWith(RSSI_ORDER)

            for (result in results) {
                executor.execute(Runnable {
                    dispatchEvent(ScanEvent(result))
                })
            }
        }

        /**
         * Every failure code leads to a restart; the code itself is not used.
         */
        override fun onScanFailed(errorCode: Int) {
            Integer.valueOf(errorCode)
            restartScan()
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            executor.execute(Runnable {
                dispatchEvent(ScanEvent(result))
            })
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(BleScanner::class.java)

        // Signal strength thresholds in dBm mapped to a level from 0 to 10.
        private val RSSI_LEVELS: TreeMap<Int, Int> = TreeMap<Int, Int>().apply {
            put(-43, 10)
            put(-46, 9)
            put(-49, 8)
            put(-52, 7)
            put(-55, 6)
            put(-58, 5)
            put(-61, 4)
            put(-64, 3)
            put(-67, 2)
            put(-70, 1)
            put(Int.MIN_VALUE, 0)
        }

        // Strongest signal first.
        private val RSSI_ORDER = Comparator<ScanResult> { first, second ->
            second.rssi.compareTo(first.rssi)
        }

        /** The correction added to a heard signal strength: none is known for any phone here, readings count as heard. */
        @JvmStatic
        fun rssiOffset(rssi: Int): Int = 0

        /**
         * floorEntry picks the highest threshold not above rssi. For example, -50 falls to the -52
         * key, level 7, and -43 or higher gives 10. The Int.MIN_VALUE key means every Int finds an
         * entry, so value is never read from a null entry.
         */
        fun getLevelForRssi(rssi: Int): Int {
            return RSSI_LEVELS.floorEntry(rssi).value
        }
    }
}
