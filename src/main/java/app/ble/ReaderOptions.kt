package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningType

/**
 * The options of a reader side (the phone serving readers over GATT): its services, signal thresholds, timeouts
 * and retries. As an [AdvertiseConfig] it serves and advertises the services of [getCodes] from the bases
 * [getServiceName] and [getCharacteristic]; it carries no advertised key, so those values are empty.
 */
interface ReaderOptions : AdvertiseConfig {
    fun isLegacy(): Boolean
    fun isEnabled(): Boolean
    fun getTargetName(): String?
    fun getVendorName(): String
    fun getRetryCount(): Int
    fun usesUuid(): Boolean
    fun getRssiThreshold(): Int
    fun usesEncryption(): Boolean
    fun getRssiLimit(): Int
    fun getCodes(): List<Int>
    fun getLabel(): String?
    fun getMaxRetries(): Int
    fun getServiceName(): String
    fun autoConnect(): Boolean
    fun getCharacteristic(): String
    fun getScanTimeout(): Long
    fun getOpeningTypes(): Set<OpeningType>
    fun getRetryDelay(): Int
    fun isAutoRetry(): Boolean
    fun getRssiMin(): Int
    fun getAddress(): String?
    fun getRssiNear(): Int
    fun getPriority(): Int
    fun getApduFragmentTimeout(): Int
    fun getApduTimeout(): Int
    fun getConnectionPriority(): Int
    fun getConnectionTimeout(): Int
    fun getDisconnectionTimeout(): Int
    fun getEotPayload(): ByteArray?
    fun physicalFlags(): Int
    fun shouldNegotiateMtu(): Boolean
    fun transportFlags(): Int

    override fun getServiceIndices(): List<Int> = getCodes()
    override fun getServiceUuidBase(): String = getServiceName()
    override fun getCharacteristicUuidBase(): String = getCharacteristic()
    /** The descriptor a device writes to subscribe to notifications: a hidden string, as ServiceLookup's clientConfigUuid. */
    override fun getDescriptorUuid(): String = StringDecoder.decode("", '\u001c', '\u0003')
    override fun getNonConnectableEnabled(): Boolean = false
    override fun getDeviceName(): String? = getTargetName()
    override fun getAdvertiseMode(): Int = 0
    override fun getTxPowerLevel(): Int = 0
    override fun getUseManufacturerData(): Boolean = false
    override fun getManufacturerId(): Int = 0
    override fun getKeyId(): Int = 0
    override fun getKeyValue(): ByteArray = ByteArray(0)
    override fun getSerialNumber(): ByteArray = ByteArray(0)
    override fun getSessionKey(): ByteArray = ByteArray(0)
    override fun getCounter(): Int = 0
    override fun getNonce(): ByteArray = ByteArray(0)
    override fun getKeyLength(): Int = 0
    override fun getSignature(): ByteArray = ByteArray(0)
    override fun getTimestamp(): Long = 0L
    override fun getBeaconUuid(): String = ""
    override fun getBeaconIdentifier(): String = ""
}
