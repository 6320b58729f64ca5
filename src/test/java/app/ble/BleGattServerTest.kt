/*
 * Runs BleGattServer against Robolectric's shadow GATT server with a stub session, a recording
 * listener and a one-service advertise config. The first test starts the server on its own thread,
 * finds the server through reflection and confirms its service. It then drives connect, write and
 * disconnect through the shadow's callback. The second test swaps in a shadow that refuses every
 * service and checks that start() returns false instead of blocking.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import org.robolectric.RuntimeEnvironment
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGattServer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BleGattServerTest {
    /**
     * Filled by the stub session and listener and read by the assertions.
     */
    private val states = mutableListOf<SessionState>()
    private val received = mutableListOf<ByteArray>()
    private var disconnected: String? = null

    /**
     * A stub session that reports itself connected and idle, sends nothing, and records every byte
     * array it receives.
     */
    private val session = object : GattSession {
        override fun clearBuffer() {}
        override fun isConnected() = true
        override fun isBusy() = false
        override fun connect(device: Device) = true
        override fun shouldSendInitial() = false
        override fun getOutgoingBytes(): ByteArray? = null
        override fun onBytesReceived(bytes: ByteArray) { received.add(bytes) }
        override fun stopTimers() {}
        override fun disconnect() {}
        override fun updateMtu(mtu: Int) {}
        override fun sendCommand(command: Command, timestamp: Long) {}
    }

    /**
     * Records each state change and the disconnected device's address. createSession hands the one
     * stub session to every device.
     */
    private val listener = object : SessionEventsListener {
        override fun onStarted() {}
        override fun onStateChanged(state: SessionState) { states.add(state) }
        override fun createSession(device: BleDevice) = session
        override fun onDisconnected(device: BleDevice?, state: SessionState) { disconnected = device?.address() }
        override fun onClosed() {}
    }

    /**
     * One service index, 1, with fixed UUID bases. The other advertising values are zeros and
     * empties.
     */
    private val config = object : AdvertiseConfig {
        override fun getServiceIndices() = listOf(1)
        override fun getServiceUuidBase() = "0000aa00-0000-1000-8000-00805f9b34fb"
        override fun getCharacteristicUuidBase() = "0000ab00-0000-1000-8000-00805f9b34fb"
        override fun getDescriptorUuid() = "0000ac00-0000-1000-8000-00805f9b34fb"
        override fun getNonConnectableEnabled() = false; override fun getDeviceName() = null; override fun getAdvertiseMode() = 0
        override fun getTxPowerLevel() = 0; override fun getUseManufacturerData() = false; override fun getManufacturerId() = 0
        override fun getKeyId() = 0; override fun getKeyValue() = ByteArray(0); override fun getSerialNumber() = ByteArray(0)
        override fun getSessionKey() = ByteArray(0); override fun getCounter() = 0; override fun getNonce() = ByteArray(0)
        override fun getFlags() = 0; override fun getKeyLength() = 0; override fun getSignature() = ByteArray(0)
        override fun getTimestamp() = 0L; override fun getBeaconUuid() = ""; override fun getBeaconIdentifier() = ""
    }

    @Test
    fun aConnectedDeviceWritesToItsSessionUntilItDisconnects() {
        // The lambda runs each task it is given at once on the calling thread, so each callback's
        // effects are in place before the next assertion.
        val server = BleGattServer(ConnectionConfig { it.run() }, RuntimeEnvironment.getApplication(), listener, config)
        // start() waits for each service to be added; the shadow server reports none, so it is told here
        val starting = Thread { server.start() }.apply { start() }
        // Polls the private gattServer field by reflection every 10 ms until start() has opened
        // the server and added its service.
        val field = BleGattServer::class.java.getDeclaredField("gattServer").apply { isAccessible = true }
        var gatt: BluetoothGattServer? = null
        while (gatt == null || gatt.services.isEmpty()) {
            Thread.sleep(10)
            gatt = field.get(server) as BluetoothGattServer?
        }
        val shadow = Shadow.extract<ShadowBluetoothGattServer>(gatt)
        val callback = shadow.gattServerCallback
        val service = gatt.services[0]
        // The service UUID is built from the configured service base and index 1.
        assertEquals(UuidFactory.serviceUuid(config.serviceUuidBase, 1), service.uuid)
        // Reporting status 0 for the service lets start() finish, and the join bounds that wait at
        // five seconds.
        callback.onServiceAdded(0, service)
        starting.join(5000)

        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")
        callback.onConnectionStateChange(device, 0, BluetoothProfile.STATE_CONNECTED)
        val characteristic = service.characteristics[0]
        // Request id 7, not a prepared write, response needed, offset 0. The value reaches the
        // session and, because a response was asked for, is echoed in the server's response.
        callback.onCharacteristicWriteRequest(device, 7, characteristic, false, true, 0, byteArrayOf(1, 2))

        assertArrayEquals(byteArrayOf(1, 2), received.single())
        assertArrayEquals(byteArrayOf(1, 2), shadow.responses.single())
        callback.onConnectionStateChange(device, 0, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals("AA:BB:CC:DD:EE:01", disconnected)
        // One state per event: CONNECTED on connect, RECEIVE on the write, DISCONNECTED on
        // disconnect.
        assertEquals(listOf(SessionState.CONNECTED, SessionState.RECEIVE, SessionState.DISCONNECTED), states)
    }

    @Test
    @Config(shadows = [RefusingGattServer::class])
    fun aServiceThePlatformRefusesEndsTheStartInsteadOfWaitingForIt() {
        val server = BleGattServer(ConnectionConfig { it.run() }, RuntimeEnvironment.getApplication(), listener, config)
        // The five-second limit on get fails the test if start() waits for a service the platform
        // refused.
        assertFalse(Executors.newSingleThreadExecutor().submit<Boolean> { server.start() }.get(5, TimeUnit.SECONDS))
    }
}

/** A GATT server on which every service is refused, as the platform may do. */
@Implements(BluetoothGattServer::class)
class RefusingGattServer : ShadowBluetoothGattServer() {
    /**
     * Reports failure for every addService call.
     */
    @Implementation
    override fun addService(service: BluetoothGattService): Boolean = false
}
