/*
 * Runs Bluetooth LE advertising in two kinds: connectable advertisements carrying a service UUID
 * for each configured index, and optional non-connectable beacon advertisements built from a
 * fixed-layout byte payload. startConnectableMode starts a repeating restart timer and then the
 * advertisements, and stopConnectableMode stops the timer and every advertisement it started. Each
 * started advertisement gets its own AdvertiseCallback, kept in a list so it can be stopped later.
 * The system reports each advertisement's success or failure later, and the callback hands that
 * result to restart hooks inherited from AdvertiserBase. The timer calls back into onTick, which
 * restarts advertising when the base class reports that a restart is needed.
 */
package app.ble

import android.content.Context
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.Build
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.mobilekeys.common.tools.StringUtils
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BleAdvertiser(
    context: Context,
    connectionConfig: ConnectionConfig,
    advertiseConfig: AdvertiseConfig,
    beaconConfig: BeaconConfig
) : AdvertiserBase(connectionConfig, context, advertiseConfig, beaconConfig), Callback<Any?> {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(BleAdvertiser::class.java)
        /**
         * Ten minutes, that is 600000 ms, handed to the restart timer.
         */
        private val TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(10)
    }

    private val restartTimer: RepeatingTimer<Any>

    private val advertiser: BluetoothLeAdvertiser

    /**
     * Callbacks of the connectable advertisements started last. The list is replaced on each start
     * and is empty before the first one, so stopping before starting stops nothing.
     */
    private var connectableCallbacks: List<AdvertiseCallback> = emptyList()
    private var nonConnectableCallbacks: List<AdvertiseCallback> = emptyList()

    init {
        // BluetoothLeAdvertiser exists only from API level 21, so construction fails earlier,
        // before the timer or advertiser fields are assigned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw RuntimeException(ssesee.bш0448шш04480448ш("", '\u00f6', '\u0002'))
        }

        restartTimer = RepeatingTimer<Any>(connectionConfig, this, TIMEOUT_MILLIS)
        advertiser = bluetoothManager.adapter.bluetoothLeAdvertiser
    }

    /**
     * Returns true as soon as the start requests are issued; whether advertising actually began is
     * only known later through the callbacks.
     */
    override fun startConnectableMode(): Boolean {
        restartTimer.start()
        startConnectable()
        if (advertiseConfig.nonConnectableEnabled) {
            startNonConnectable()
        }
        return true
    }

    override fun stopConnectableMode(): Boolean {
        restartTimer.stop()
        stopConnectable()
        stopNonConnectable()
        return true
    }

    /**
     * Invoked by restartTimer, because this object was passed to it as its callback.
     */
    override fun onTick(value: Any?) {
        if (isRestartNeeded()) {
            restart()
        }
    }

    override fun isBleEnabled() = BleSupportHelper.isBleEnabled(context)

    private fun startConnectable() {
        val config = advertiseConfig

        if(!config.deviceName.isNullOrEmpty()) {
            bluetoothManager.adapter.setName(config.deviceName)
        }

        // Starts one advertisement per service index, each with a separate callback; an empty
        // index list starts nothing and leaves an empty callback list.
        connectableCallbacks = config.serviceIndices.map { uuidSuffix ->
            val advertiseSettings = AdvertiseSettings.Builder()
                .setAdvertiseMode(config.advertiseMode)
                .setConnectable(true)
                .setTxPowerLevel(config.txPowerLevel)
                .build()

            val uuid = UuidFactory.createUuid(config.serviceUuidBase, uuidSuffix)
            val advertiseDataBuilder = AdvertiseData.Builder()
                .setIncludeDeviceName(!StringUtils.isEmpty(config.deviceName))
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(uuid))

            val advertiseCallback = ConnectableCallback()

            // With manufacturer data enabled, the key bytes go into the main advertisement.
            // Otherwise the main advertisement holds only name, power level and UUID, and the
            // longer key payload is sent as scan response data under the same manufacturer id.
            if (config.useManufacturerData) {
                val manufacturerData = UuidFactory.buildManufacturerData(config.keyId, config.keyValue)
                advertiseDataBuilder.addManufacturerData(config.manufacturerId, manufacturerData)
                val advertiseData = advertiseDataBuilder.build()

                uuid.toString()
                HexUtils.toHex(manufacturerData)
                advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback)
            } else {
                val advertiseData = advertiseDataBuilder.build()
                val scanResponseData = UuidFactory.buildAdvertisementBytes(
                        config.keyId,
                        config.keyValue,
                        config.serialNumber,
                        config.sessionKey,
                        config.counter,
                        config.nonce,
                        config.flags,
                        config.useManufacturerData,
                        config.keyLength,
                        config.signature,
                        config.timestamp
                )
                uuid.toString()
                HexUtils.toHex(scanResponseData)
                val scanResponse = AdvertiseData.Builder()
                    .addManufacturerData(advertiseConfig.manufacturerId, scanResponseData)
                    .build()

                // The four-argument overload is used here so the scan response is returned to
                // scanners that request it.
                advertiser.startAdvertising(advertiseSettings, advertiseData, scanResponse, advertiseCallback)

            }
            advertiseCallback
        }
    }


    /**
     * Stops every advertisement tracked by its callback before letting the base class clean up its
     * connectable state.
     */
    private fun stopConnectable() {
        connectableCallbacks.forEach { advertiser.stopAdvertising(it) }
        super.stopConnectableBase()
    }

    /**
     * Unlike the connectable path, the adapter name is set even when the configured device name is
     * empty or null.
     */
    private fun startNonConnectable() {
        val config = advertiseConfig
        bluetoothManager.adapter.setName(config.deviceName)

        nonConnectableCallbacks = config.serviceIndices.map { uuidSuffix ->
            val advertiseSettings = AdvertiseSettings.Builder()
                    .setAdvertiseMode(config.advertiseMode)
                    .setConnectable(false)
                    .setTimeout(60000)
                    .setTxPowerLevel(config.txPowerLevel)
                    .build()

            val advertiseData = buildBeaconData(config, uuidSuffix)
            val advertiseCallback = NonConnectableCallback()

            advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback)

            advertiseCallback
        }
    }

    private fun stopNonConnectable() {
        nonConnectableCallbacks.forEach { advertiser.stopAdvertising(it) }
        super.stopNonConnectableBase()
    }

    private fun buildBeaconData(config: AdvertiseConfig, uuidSuffix: Int): AdvertiseData {
        // The 23 bytes hold two leading bytes, the beacon UUID bytes, up to four identifier bytes
        // and one trailing byte. If the parts come out longer, put throws BufferOverflowException.
        // If they come out shorter, array() still returns all 23 bytes, and the unused tail stays
        // zero. For example, a 6-hex-character identifier yields 3 bytes, so the trailing byte
        // moves up one place and the last byte is zero.
        val dataBuilder = ByteBuffer.allocate(23)

        dataBuilder.put(0x02.toByte())
        dataBuilder.put(0x15.toByte())
        val uuid = UuidFactory.createBeaconUuid(config.beaconUuid, uuidSuffix);
        uuidToBytes(uuid).forEach {
            dataBuilder.put(it)
        }
        //Take 8 characters of the beaconIdentifier
        HexUtils.toBytes(config.beaconIdentifier).take(4).forEach { dataBuilder.put(it) }
        dataBuilder.put(0xB5.toByte())

        return AdvertiseData.Builder()
                .addManufacturerData(0x4C, dataBuilder.array())
                .build()
    }

    /**
     * One instance per connectable advertisement, so stopAdvertising can target it. A failure
     * leads to restartConnectable, and a success leads to the outer advertiser's
     * restartAdvertising.
     */
    inner class ConnectableCallback : AdvertiseCallback() {

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            restartConnectable()
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            this@BleAdvertiser.restartAdvertising()
        }
    }

    /**
     * Plays the same role for the beacon advertisements started by startNonConnectable.
     */
    inner class NonConnectableCallback : AdvertiseCallback() {

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            retryConnectable()
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            restartNonConnectable()
        }
    }

}
