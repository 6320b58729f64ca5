package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothProfile
import org.robolectric.RuntimeEnvironment
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.SessionState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGattServer

@RunWith(RobolectricTestRunner::class)
class BleGattServerTest {
    private val states = mutableListOf<SessionState>()
    private val received = mutableListOf<ByteArray>()
    private var disconnected: String? = null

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

    private val listener = object : SessionEventsListener {
        override fun onStarted() {}
        override fun onStateChanged(state: SessionState) { states.add(state) }
        override fun createSession(device: BleDevice) = session
        override fun onDisconnected(device: BleDevice, state: SessionState) { disconnected = device.address() }
        override fun onClosed() {}
    }

    private val config = object : AdvertiseConfig {
        override val serviceIndices = listOf(1)
        override val serviceUuidBase = "0000aa00-0000-1000-8000-00805f9b34fb"
        override val characteristicUuidBase = "0000ab00-0000-1000-8000-00805f9b34fb"
        override val descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb"
        override val nonConnectableEnabled = false; override val deviceName = null; override val advertiseMode = 0
        override val txPowerLevel = 0; override val useManufacturerData = false; override val manufacturerId = 0
        override val keyId = 0; override val keyValue = ByteArray(0); override val serialNumber = ByteArray(0)
        override val sessionKey = ByteArray(0); override val counter = 0; override val nonce = ByteArray(0)
        override val flags = 0; override val keyLength = 0; override val signature = ByteArray(0)
        override val timestamp = 0L; override val beaconUuid = ""; override val beaconIdentifier = ""
    }

    @Test
    fun aConnectedDeviceWritesToItsSessionUntilItDisconnects() {
        val server = BleGattServer(ConnectionConfig { it.run() }, RuntimeEnvironment.getApplication(), listener, config)
        // start() waits for each service to be added; the shadow server reports none, so it is told here
        val starting = Thread { server.start() }.apply { start() }
        val field = BleGattServer::class.java.getDeclaredField("gattServer").apply { isAccessible = true }
        var gatt: BluetoothGattServer? = null
        while (gatt == null || gatt.services.isEmpty()) {
            Thread.sleep(10)
            gatt = field.get(server) as BluetoothGattServer?
        }
        val shadow = Shadow.extract<ShadowBluetoothGattServer>(gatt)
        val callback = shadow.gattServerCallback
        val service = gatt.services[0]
        assertEquals(UuidFactory.serviceUuid(config.serviceUuidBase, 1), service.uuid)
        callback.onServiceAdded(0, service)
        starting.join(5000)

        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")
        callback.onConnectionStateChange(device, 0, BluetoothProfile.STATE_CONNECTED)
        val characteristic = service.characteristics[0]
        callback.onCharacteristicWriteRequest(device, 7, characteristic, false, true, 0, byteArrayOf(1, 2))

        assertArrayEquals(byteArrayOf(1, 2), received.single())
        assertArrayEquals(byteArrayOf(1, 2), shadow.responses.single())
        callback.onConnectionStateChange(device, 0, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals("AA:BB:CC:DD:EE:01", disconnected)
        assertEquals(listOf(SessionState.CONNECTED, SessionState.RECEIVE, SessionState.DISCONNECTED), states)
    }
}
