/*
 * Drives one Bluetooth LE GATT session for a Channel. connect resolves the device through the
 * system BluetoothManager and opens a GATT link through the subclass's connectGatt. The GATT
 * callbacks then move the session through connection, service discovery, optional MTU handling,
 * notification subscription, and alternating transmit and receive. Each step records a
 * SessionState through setState, which forwards the change to the ConnectionListener, and the
 * connection and discovery callbacks return early once that state is final. Unexpected disconnects
 * are retried by closing and reconnecting, with a bounded retry count that close restores.
 * Subclasses supply the GATT connection, the MTU hook, the priority hook and the subscription
 * decision.
 */
package app.ble

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.lang.reflect.InvocationTargetException
import java.util.UUID

import kotlin.TypeCastException
import kotlin.reflect.KClass

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Abstract base holding mutable per-session state: gatt, callback, device, channel, discovered
 * service index and characteristic. These persist until close clears them, and this object is
 * passed as the LookupCallbacks target to each SessionGattCallback.
 */
abstract class ServiceLookup constructor(
    val context: Context,
    scheduler: ConnectionConfig,
    uuidPairs: Map<Int, UuidPair>,
    listener: ConnectionListener,
    settings: ConnectionSettings,
    priorityMode: ConnectionSettings.PriorityMode
) : LookupCallbacks {

    val settings: ConnectionSettings
    /**
     * Last state given to setState. It starts as CLOSED, and it decides both isOpen and, through
     * canReconnect, whether a disconnect triggers a retry.
     */
    private var state: SessionState
    var channel: Channel? = null
        private set
    /**
     * Connect attempts left in the current cycle. connect decrements it before each connectGatt
     * call, and close or an exhausted reconnect resets it to MAX_RETRIES.
     */
    private var retriesLeft: Int
    private val callbacks: ConnectionListener
    var device: TrackedDevice? = null
        private set
    private var gatt: BluetoothGatt? = null
    private var gattCallback: GattCallback? = null
    private val scheduler: ConnectionConfig
    private val uuidPairs: Map<Int, UuidPair>
    private val priorityMode: ConnectionSettings.PriorityMode
    private val logger: Logger = LoggerFactory.getLogger(ServiceLookup::class.java)
    /**
     * Key of the uuidPairs entry whose service was found during discovery. It stays -1 until
     * findServiceIndex runs.
     */
    private var serviceIndex = -1
    /**
     * Characteristic cached by subscribeNotifications and reused for every outgoing write; it is
     * null until a subscription has run.
     */
    private var characteristic: BluetoothGattCharacteristic? = null

    /**
     * Writes one chunk from the channel to the cached characteristic. TRANSMIT is recorded before
     * the null check, so a failure here still leaves that state. A false return from
     * writeCharacteristic, meaning the write could not be started, throws GattException with the
     * data in hex.
     */
    private fun sendPendingWrite(gatt: BluetoothGatt, data: ByteArray) {
        setState(SessionState.TRANSMIT)
        if (characteristic == null) {
            throw GattException(StringDecoder.decodeKeyed("", '6', '\u0016', '\u0001'), true)
        }
        characteristic!!.value = data
        if (!gatt.writeCharacteristic(characteristic)) {
            throw GattException(StringDecoder.decode("", '\u00d0', '\u0002') + HexUtils.toHex(data), true)
        }
        HexUtils.toHex(data)
    }

    private fun createGattCallback(): GattCallback {
        // A new callback object is created on every connect call, including reconnects.
        return SessionGattCallback(scheduler, this)
    }

    /**
     * Retry path for an unexpected disconnect. With MAX_RETRIES at 3, the first connect leaves
     * retriesLeft at 2, and the first reconnect connects again and leaves 1. The second reconnect
     * sees 1, pauses, and leaves 0. The next disconnect finds 0, sets DISCONNECTED, restores 3 and
     * throws, so a cycle makes three connectGatt calls before giving up.
     */
    private fun reconnect(status: Int) {
        val gatt = gatt
        val channel = channel
        val device = device
        // Without a live gatt, channel and device there is nothing to rebuild, so the call does
        // nothing.
        if (gatt == null || channel == null || device == null) {
            return
        }
        if (retriesLeft <= 0) {
            setState(SessionState.DISCONNECTED)
            retriesLeft = MAX_RETRIES
            throw GattException(
                StringDecoder.decode("", '\u00bb', '\u0005') + MAX_RETRIES +
                        StringDecoder.decode("", '\u00ea', '\u0002'), true
            )
        }
        GattErrors.gattConnectionStatusToMessage(status)
        // The old channel and GATT are torn down first, so connect below reopens the same channel
        // against a new GATT instance.
        channel.close()
        gatt.disconnect()
        gatt.close()
        if (retriesLeft == 1) {
            // Static Thread method looked up by name and invoked with 200L before the last attempt
            val method = Thread::class.java.getMethod(
                NameDecoder.decode("", '\u00f3', '\u0004'),
                Long::class.javaPrimitiveType
            )
            try {
                try {
                    method.invoke(null, 200L)
                } catch (e: InvocationTargetException) {
                    // Unwraps the reflective wrapper so an InterruptedException from the call
                    // reaches the catch below; any other cause propagates out of reconnect.
                    throw e.cause!!
                }
            } catch (e: InterruptedException) {
                // Ignore
            }
        }
        // connect reopens the channel, decrements retriesLeft and replaces gatt and gattCallback.
        connect(device, channel)
    }

    /**
     * Compares addresses rather than GATT instances, so callbacks from an earlier GATT for the
     * same device still pass. With no tracked device, this is false for any non-null address.
     */
    private fun isSameDevice(gatt: BluetoothGatt): Boolean {
        val bluetoothDevice: BluetoothDevice = gatt.device
        return bluetoothDevice.address == device?.address()
    }

    /**
     * In ON_CONNECTED mode, the configured connection priority is passed to the onGattError hook
     * here; ON_CONNECTING mode does this earlier, in connect. The listener receives retriesLeft,
     * which already counts this attempt.
     */
    private fun onConnected(gatt: BluetoothGatt) {
        setState(SessionState.CONNECTED)
        if (priorityMode === ConnectionSettings.PriorityMode.ON_CONNECTED) {
            onGattError(gatt, settings.connectionPriority)
        }
        callbacks.onDeviceConnected(device, retriesLeft)
        discoverServices(gatt)
    }

    /**
     * A GATT_SUCCESS status is reported as a plain disconnect and any other status as an error.
     * close then clears the session and sets CLOSED, so DISCONNECTED is only a passing state for
     * the listener.
     */
    private fun onDisconnected(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callbacks.onDeviceDisconnected(device, state)
        } else {
            callbacks.onDeviceError(device, state)
        }
        setState(SessionState.DISCONNECTED)
        close()
    }

    /**
     * Errors from a GATT object other than the current one are dropped. The device is read before
     * the delayed disconnect and reported together with whatever state that disconnect left,
     * normally DISCONNECTING.
     */
    override fun onError(gatt: BluetoothGatt, e: GattException) {
        if (gatt !== this.gatt) {
            return
        }
        val device = device
        disconnectAfterDelay()
        callbacks.onDeviceError(device, state)
    }

    /**
     * Caches the discovered service's characteristic for later writes, sets it to write without
     * response, enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor. It needs serviceIndex from discovery and assumes that service is
     * still present on the GATT. SUBSCRIBING is set only after the descriptor write has been
     * accepted.
     */
    @Throws(GattException::class)
    private fun subscribeNotifications(gatt: BluetoothGatt) {
        val uuid = characteristicUuid
        val service = gatt.getService(serviceUuid)
        val c = service.getCharacteristic(uuid)
            ?: throw GattException(StringDecoder.decode("", '\u009d', '\u0001') + uuid, true)
        characteristic = c
        c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        StringBuilder(StringDecoder.decodeKeyed("", '\u00f0', 'D', '\u0000')).append(uuid)
        gatt.setCharacteristicNotification(c, true)

        // If the characteristic lacks this descriptor, getDescriptor returns null, and assigning
        // it to this non-null declaration throws.
        val descriptor: BluetoothGattDescriptor = c.getDescriptor(clientConfigUuid)
        val builder = StringBuilder(StringDecoder.decodeKeyed("", '\u00f1', 'k', '\u0000'))
        val descriptorCharacteristic: BluetoothGattCharacteristic = descriptor.characteristic
        builder.append(descriptorCharacteristic.uuid)
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (!gatt.writeDescriptor(descriptor)) {
            throw GattException(StringDecoder.decode("", '\u00d2', '\u0001') + clientConfigUuid.toString())
        }
        setState(SessionState.SUBSCRIBING)
    }

    /**
     * Throws NullPointerException when serviceIndex has no entry in uuidPairs, as is the case
     * before discovery sets it.
     */
    private val characteristicUuid: UUID
        get() = uuidPairs[serviceIndex]!!.characteristicUuid

    fun onReady(gatt: BluetoothGatt) {
        continueChannel(gatt)
    }

    /**
     * Chooses the next step from the channel: pending outgoing data is written, otherwise the
     * session waits in RECEIVE. With no channel, for example after close, it does nothing.
     */
    private fun continueChannel(gatt: BluetoothGatt) {
        if (channel == null) return
        if (channel!!.hasDataToSend()) {
            sendPendingWrite(gatt, channel!!.dataToSend)
        } else {
            setState(SessionState.RECEIVE)
        }
    }

    /**
     * Resolves a BluetoothDevice for the address. The system-service name is chosen by matching
     * the class, here BluetoothManager, fetched from the application context, and cast to
     * BluetoothManager to reach its adapter. A null service throws TypeCastException, and a class
     * with no listed name would throw UnknownServiceException.
     */
    private fun getRemoteDevice(context: Context, address: String): BluetoothDevice {
        val applicationContext = context.applicationContext
        val getService: (String) -> Any? = { name -> applicationContext.getSystemService(name) }
        val kClass: KClass<*> = BluetoothManager::class
        val name: String = when (kClass) {
            PowerManager::class -> StringDecoder.decode("", 'T', '\u0001')
            WindowManager::class -> StringDecoder.decode("", '\u0001', '\u0000')
            LayoutInflater::class -> StringDecoder.decodeKeyed("", '\'', 'T', '\u0000')
            ActivityManager::class -> StringDecoder.decode("", '\u00de', '\u0001')
            AlarmManager::class -> StringDecoder.decode("", '~', '\u0003')
            NotificationManager::class -> StringDecoder.decode("", '\u00ad', '\u0000')
            KeyguardManager::class -> StringDecoder.decodeKeyed("", '\u00d6', '\u00b7', '\u0002')
            LocationManager::class -> StringDecoder.decode("", '\u00da', '\u0002')
            SearchManager::class -> StringDecoder.decode("", 'I', '\u0000')
            Vibrator::class -> StringDecoder.decodeKeyed("", '-', 'u', '\u0003')
            ConnectivityManager::class -> StringDecoder.decode("", '\u00dd', '\u0000')
            WifiManager::class -> StringDecoder.decode("", 'B', '\u0000')
            AudioManager::class -> StringDecoder.decode("", 'y', '\u0001')
            MediaRouter::class -> StringDecoder.decode("", '\u009c', '\u0005')
            TelephonyManager::class -> StringDecoder.decode("", '\u0016', '\u0003')
            InputMethodManager::class -> StringDecoder.decodeKeyed("", '\u008c', '\u00c3', '\u0000')
            UiModeManager::class -> StringDecoder.decodeKeyed("", '\u00a2', '\u00c7', '\u0002')
            DownloadManager::class -> StringDecoder.decode("", '\u0004', '\u0002')
            BluetoothManager::class -> StringDecoder.decodeKeyed("", '\u00bf', 'J', '\u0002')
            BatteryManager::class -> StringDecoder.decode("", '\u00c5', '\u0000')
            JobScheduler::class -> StringDecoder.decodeKeyed("", '\u0085', ';', '\u0002')
            SubscriptionManager::class -> StringDecoder.decode("", 'z', '\u0004')
            NetworkStatsManager::class -> StringDecoder.decodeKeyed("", 'M', '\u00aa', '\u0003')
            else -> throw UnknownServiceException(BluetoothManager::class.simpleName!!)
        }
        val service = getService(name)
            ?: throw TypeCastException(StringDecoder.decodeKeyed("", '\u00b0', '\u00cb', '\u0000'))
        val remoteDevice: BluetoothDevice = (service as BluetoothManager).adapter.getRemoteDevice(address)
        return remoteDevice
    }

    abstract fun onMtuReady(mtu: Int)

    /**
     * Handles incoming data for the tracked device. Data from another address is ignored, and
     * nothing happens without a channel. Otherwise the channel is told that data arrived and is
     * given the bytes through dataSent, and continueChannel decides whether to write next or keep
     * receiving.
     */
    fun write(gatt: BluetoothGatt, data: ByteArray) {
        if (!isSameDevice(gatt)) {
            StringBuilder(StringDecoder.decodeKeyed("", '\u00e4', '\u0018', '\u0001'))
                .append(HexUtils.toHex(data))
                .append(StringDecoder.decodeKeyed("", '_', 'w', '\u0002'))
            return
        }
        val channel: Channel = channel ?: return
        channel.dataReceived()
        HexUtils.toHex(data)
        channel.dataSent(data)
        continueChannel(gatt)
    }

    /**
     * Pauses through the reflective call, then records DISCONNECTING and requests a disconnect;
     * the final state change arrives later through onConnectionStateChange. A RuntimeException or
     * InterruptedException during the pause skips the disconnect, and with no GATT nothing
     * happens.
     */
    fun disconnectAfterDelay() {
        val gatt = gatt
        if (gatt != null) {
            // Static Thread method looked up by name and invoked with 100L before disconnecting
            val method = Thread::class.java.getMethod(
                NameDecoder.decode("", '\u00b6', '\u0005'),
                Long::class.javaPrimitiveType
            )
            try {
                try {
                    method.invoke(null, 100L)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                setState(SessionState.DISCONNECTING)
                gatt.disconnect()
            } catch (e: RuntimeException) {
                // Ignore
            } catch (e: InterruptedException) {
                // Ignore
            }
        }
    }

    /**
     * Subscription runs straight after discovery only when this returns false; otherwise it is
     * left to onMtuChanged.
     */
    abstract fun needsSubscription(gatt: BluetoothGatt): Boolean

    /**
     * Ignored once the session is final. The status is converted to a message but does not stop
     * the steps below.
     */
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (!isOpen()) {
            return
        }
        GattErrors.gattStatusToMessage(status)

        findServiceIndex(gatt)

        setState(SessionState.DISCOVERED)
        if (!needsSubscription(gatt)) {
            subscribeNotifications(gatt)
        }
    }

    /**
     * Picks the first uuidPairs entry, in the map's iteration order, whose service UUID the device
     * offers. For example, with keys 0 and 1 and only key 1's service present, serviceIndex
     * becomes 1. Throws GattException when no entry matches.
     */
    private fun findServiceIndex(gatt: BluetoothGatt) {
        var found: Map.Entry<Int, UuidPair>? = null
        for (entry in uuidPairs.entries) {
            val gattService = gatt.getService(entry.value.serviceUuid)
            if (gattService != null) {
                found = entry
                break
            }
        }
        if (found == null) {
            throw GattException(StringDecoder.decode("", '\u00c5', '\u0004'))
        }
        serviceIndex = found.key
    }

    /**
     * Starts discovery, whose result arrives through onServicesDiscovered. DISCOVERING is set only
     * if the request was accepted.
     */
    private fun discoverServices(gatt: BluetoothGatt) {
        if (!gatt.discoverServices()) {
            throw GattException(StringDecoder.decode("", '\u00e6', '\u0004'), true)
        }
        setState(SessionState.DISCOVERING)
    }

    private val serviceUuid: UUID
        get() = uuidPairs[serviceIndex]!!.serviceUuid

    /**
     * The status is not checked: the subclass receives the MTU, the state moves to MTU_UPDATED,
     * and subscription runs.
     */
    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        onMtuReady(mtu)
        setState(SessionState.MTU_UPDATED)
        subscribeNotifications(gatt)
    }

    /**
     * Every transition is reported synchronously to the listener, including a repeat of the
     * current state.
     */
    fun setState(state: SessionState) {
        this.state = state
        callbacks.onStateChanged(state)
    }

    fun isOpen(): Boolean {
        return !state.isFinal()
    }

    /**
     * The channel is stored and opened first, and a failed open returns false before any state
     * change. The cast requires the TrackedDevice to also be a Device. retriesLeft drops even when
     * connectGatt returns null, and device and gatt are set only on success. In ON_CONNECTING
     * mode, the connection priority goes to onGattError immediately.
     */
    fun connect(device: TrackedDevice, channel: Channel): Boolean {
        device.address()
        this.channel = channel
        if (!channel.open(device as Device)) {
            return false
        }
        setState(SessionState.CONNECTING)
        val address: String = device.address()
        val bluetoothDevice = getRemoteDevice(context, address)
        gattCallback = createGattCallback()
        retriesLeft--
        val g = connectGatt(bluetoothDevice, gattCallback!!)
        if (g != null) {
            gatt = g
            this.device = device
            if (priorityMode === ConnectionSettings.PriorityMode.ON_CONNECTING) {
                onGattError(g, settings.connectionPriority)
            }
            return true
        }
        return false
    }

    /**
     * Handles connection changes for the tracked device while the session is open. A successful
     * connect proceeds to discovery, and a disconnect in a state whose canReconnect is true
     * retries. Any other disconnect ends the session, and other combinations, such as connected
     * with a failure status, are ignored.
     */
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (!isSameDevice(gatt)) {
            return
        }
        if (!isOpen()) {
            return
        }
        state.toString()
        GattErrors.connectionStateToString(newState)
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnected(gatt)
            return
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect()) {
            reconnect(status)
            return
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(status)
        }
    }

    /**
     * Acts only when a GATT exists: onGattError receives 0 and the GATT is closed. The finally
     * block then clears the session fields, closes the channel, restores the retry budget and sets
     * CLOSED, even if closing threw. Returns true only when closing completed without a
     * RuntimeException; with no GATT, it returns false and changes nothing.
     */
    fun close(): Boolean {
        var result = false
        val gatt = gatt
        if (gatt != null) {
            try {
                onGattError(gatt, 0)
                gatt.close()
                result = true
            } catch (e: RuntimeException) {
                // Ignore
            } finally {
                this.gatt = null
                gattCallback = null
                device = null
                if (channel != null) {
                    channel!!.close()
                }
                channel = null
                retriesLeft = MAX_RETRIES
                setState(SessionState.CLOSED)
            }
        }
        return result
    }

    abstract fun connectGatt(device: BluetoothDevice, callback: GattCallback): BluetoothGatt?
    abstract fun onGattError(gatt: BluetoothGatt, status: Int)

    companion object {
        const val MAX_MTU = 517

        // Descriptor that subscribeNotifications writes with ENABLE_NOTIFICATION_VALUE to switch
        // on notifications.
        private val clientConfigUuid: UUID = UUID.fromString(StringDecoder.decode("", '\u001c', '\u0003'))
        private const val MAX_RETRIES = 3
    }

    /**
     * The session begins CLOSED with the full retry budget.
     */
    init {
        this.scheduler = scheduler
        this.uuidPairs = uuidPairs
        callbacks = listener
        this.settings = settings
        this.priorityMode = priorityMode
        retriesLeft = MAX_RETRIES
        state = SessionState.CLOSED
    }
}
