/*
 * Supplies a fixed configuration for reader advertising and connection: getCodes returns the list
 * passed to the constructor, and every other getter returns a literal or a decoded string.
 * createReaderInfo reads this object's own RSSI and opening-type getters, feeds them to
 * UuidFactory, and combines the result with a UUID fetched by reflection into a ReaderInfo.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.lang.reflect.InvocationTargetException
import java.util.UUID

class ReaderConfig(private val codes: List<Int>) : AdvertiseConfig, ReaderOptions {

    /**
     * Both of these flags are false, while usesUuid, shouldNegotiateMtu and isAutoRetry return
     * true.
     */
    override fun isLegacy(): Boolean = false
    override fun isEnabled(): Boolean = false

    /**
     * Each call builds a new ReaderInfo; with the current getters the factory receives -39, -65,
     * -65 and -75 as near, threshold, min and limit, plus the single PROXIMITY opening type.
     */
    fun createReaderInfo(): ReaderInfo {
        val rssiNear = getRssiNear()
        val rssiThreshold = getRssiThreshold()
        val rssiMin = getRssiMin()
        val rssiMax = getRssiLimit()
        val openingTypes = getOpeningTypes()
        val uuidFactory = UuidFactory(
            1,
            rssiNear,
            rssiThreshold,
            rssiMin,
            rssiMax,
            false,
            false,
            false,
            null,
            null,
            openingTypes
        )
        // The UUID is obtained by invoking a static, argument-less UUID method looked up by name.
        val method = UUID::class.java.getMethod(NameDecoder.decode("", 'R', 'O', '\u0002'))
        val result: Any? = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            // Unwrapping the reflection wrapper lets callers see the exception thrown by the
            // invoked method itself.
            throw e.cause!!
        }
        val uuid = result as UUID
        return ReaderInfo(uuid, uuidFactory, "", 0)
    }

    override fun getTargetName(): String? {
        return null
    }

    override fun getVendorName(): String {
        val result = StringDecoder.decodeString("", '/', '\u0000')
        return result
    }

    /**
     * Retry count and maximum retries both return 2, and changing one does not change the other.
     */
    override fun getRetryCount(): Int {
        return 2
    }

    override fun usesUuid(): Boolean {
        return true
    }

    override fun getRssiThreshold(): Int {
        return -65
    }

    override fun usesEncryption(): Boolean {
        return false
    }

    override fun getRssiLimit(): Int {
        return -75
    }

    override fun getCodes(): List<Int> {
        return codes
    }

    override fun getLabel(): String? {
        return null
    }

    override fun getMaxRetries(): Int {
        return 2
    }

    override fun getFlags(): Int {
        return 0
    }

    override fun getServiceName(): String {
        return StringDecoder.decodeString3("", '"', 'h', '\u0003')
    }

    override fun autoConnect(): Boolean {
        return false
    }

    override fun getCharacteristic(): String {
        return StringDecoder.decodeString3("", '\u00f4', '\u00a3', '\u0002')
    }

    /**
     * The scan timeout is the only timeout returned as a Long; the other timeouts are Int values
     * ranging from 100 to 5000.
     */
    override fun getScanTimeout(): Long {
        return 1000L
    }

    override fun getOpeningTypes(): Set<OpeningType> {
        return setOf(OpeningType.PROXIMITY)
    }

    override fun getRetryDelay(): Int {
        return 302
    }

    override fun isAutoRetry(): Boolean {
        return true
    }

    override fun getRssiMin(): Int {
        return -65
    }

    override fun getAddress(): String? {
        return null
    }

    override fun getRssiNear(): Int {
        return -39
    }

    override fun getPriority(): Int {
        return 0
    }

    override fun getApduFragmentTimeout(): Int {
        return 100
    }

    override fun getApduTimeout(): Int {
        return 500
    }

    override fun getConnectionPriority(): Int {
        return 0
    }

    override fun getConnectionTimeout(): Int {
        return 2000
    }

    override fun getDisconnectionTimeout(): Int {
        return 5000
    }

    /**
     * Returns an empty array rather than null, although the declared type allows null.
     */
    override fun getEotPayload(): ByteArray? {
        return kotlin.ByteArray(0)
    }

    override fun physicalFlags(): Int {
        return 0
    }

    override fun shouldNegotiateMtu(): Boolean {
        return true
    }

    override fun transportFlags(): Int {
        return 0
    }


}
