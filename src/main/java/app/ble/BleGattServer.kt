/*
 * Runs a BLE GATT peripheral that serves one connected central at a time. start opens the server
 * and registers one primary service per configured index, each holding a notify and
 * write-without-response characteristic with a descriptor, and waits for each service before
 * adding the next. The connect, write, read, descriptor-write, MTU and disconnect handlers first
 * match the device address against the single stored Connection and ignore any other device.
 * Written bytes go to the GattSession, and any queued reply goes back as a notification on the
 * characteristic captured at subscription. Every state change passes through setSessionState so
 * the listener sees it.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.UUID
import java.util.concurrent.Semaphore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BleGattServer(
    connectionConfig: ConnectionConfig,
    context: Context,
    sessionListener: SessionEventsListener,
    advertiseConfig: AdvertiseConfig
) : BaseSession(connectionConfig, context, sessionListener, advertiseConfig) {

    /**
     * Starts CLOSED and changes only through setSessionState; its latest value is what
     * onDisconnected receives when the peer leaves.
     */
    private var sessionState = SessionState.CLOSED // guardar el estado actual de la conexion con el device

    // guardar la conexión actual (dispositivo + sesión)
    private var connection: Connection? = null

    private var gattServer: BluetoothGattServer? = null // Referencia al servidor GATT
    private var serverCallback: ServerCallback? = null // Callback del servidor GATT

    /**
     * These UUIDs are set only in onDescriptorWrite, so sendNotification can target a
     * characteristic only after the peer has subscribed; close resets them to null.
     */
    private var serviceUuid: UUID? = null // Service UUID de la connexion GATT
    private var characteristicUuid: UUID? = null  // ID de la charactristic abierta

    // Logger para debug
    private val logger: Logger = LoggerFactory.getLogger(BleGattServer::class.java)

    /**
     * The stored field and the listener always get the same value.
     */
    private fun setSessionState(state: SessionState) {
        sessionState = state
        sessionListener.onStateChanged(state)
    }

    /**
     * Connection is an immutable data class, so the device is replaced by copying; info and
     * session carry over unchanged.
     */
    private fun updateConnectionDevice(session: Connection, device: BluetoothDevice) {
        connection = session.copy(device = device)
    }

    /**
     * Chooses the next phase after a read or write: queued data moves the state to TRANSMIT and is
     * notified to the address, otherwise the state becomes RECEIVE and the session waits for the
     * next write.
     */
    private fun sendPendingData(session: GattSession, address: String) {
        if (session.hasDataToSend()) {
            setSessionState(SessionState.TRANSMIT)
            val data = session.getPendingData()
            sendNotification(address, data)
        } else {
            setSessionState(SessionState.RECEIVE)
        }
    }


    /**Leer el valor de una characteristic */
    fun onCharacteristicRead(device: BluetoothDevice) {
        // A read from any device other than the stored peer is dropped with no state change.
        val connection = requireConnection(device)
        if (connection == null) {
            return
        }

        updateConnectionDevice(connection, device)
        sendPendingData(connection.session, device.address)
    }

    /**Escribir en una characteristic BLE */
    fun onWrite(device: BluetoothDevice, value: ByteArray) {
        val connection = requireConnection(device)
        if (connection == null) {
            return
        }

        // Limpiar buffer
        connection.session.clearBuffer()
        updateConnectionDevice(connection, device)
        connection.session.receive(value)
        sendPendingData(connection.session, device.address)
    }


     /**Cuando el device se suscribe a notificaciones de una characteristic */
    fun onDescriptorWrite(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        val connection = requireConnection(device)
        if (connection == null) {
            return
        }

        connection.info.setSubscribed(true) // marcar el device como suscrito
        // The characteristic and service that own the written descriptor become the target of
        // every later notification; a subscription on another index replaces them.
        characteristicUuid = descriptor.characteristic.uuid
        serviceUuid = descriptor.characteristic.service.uuid
        setSessionState(SessionState.SUBSCRIBED)// Actualizar estado a SUBSCRIBED
        updateConnectionDevice(connection, device)
    }

    /**Cuando el device ya no se suscribe a las notificaciones */
    fun unsubscribe(device: BluetoothDevice) {
        val connection = requireConnection(device)
        if (connection == null) {
            return
        }

        connection.info.setSubscribed(false)
        updateConnectionDevice(connection, device)
        setSessionState(SessionState.UNSUBSCRIBED)
    }


    // Cuando el device se conecta con el BLE GATT
    fun connect(device: BluetoothDevice) {
        val currentServer = gattServer
        if (currentServer == null) {
            return
        }

        // A repeated connect from the device already held is a no-op.
        if (connection?.device?.address == device.address) {
            return
        }

        currentServer.connect(device, false) // conectarse al BLE device
        val retry = CancelConnection(this, currentServer, device)

        // When a different device is already held, the new one is handed to CancelConnection with
        // a message that includes both addresses, and the existing connection is kept.
        val currentConnection = connection
        if (currentConnection != null) {
            retry.invoke(ssesee.bш0448шш04480448ш("", '\n', '\u0005') + currentConnection.device.address +
                    ssesee.bшш0448ш04480448ш("", '\u00b0', '<', '\u0000') + device.address)
            return
        }

        val bleDevice = BleDevice(device.address, device.name)// Crear objeto Device con la dirección y nombre
        val connectionSession = sessionListener.createSession(bleDevice)// Crear una nueva sesión usando el listener

        // guardar la sesión y el BluetoothDevice como Connection
        if (connectionSession != null && connectionSession.acceptsDevice(bleDevice)) {
            // The peer is stored only when the listener returned a session and that session
            // accepts the device; otherwise the device is rejected through CancelConnection with
            // its address.
            this.connection = Connection(
                info = bleDevice,
                device = device,
                session = connectionSession
            )
            setSessionState(SessionState.CONNECTED)
        } else {
            retry.invoke(ssesee.bш0448шш04480448ш("", '\u00d9', '\u0005') + bleDevice.address())
        }
    }

    // Cuando el device se desconecta del BLE GATT
    fun disconnectDevice(device: BluetoothDevice) {
        val connectionSession = requireConnection(device)
        if (connectionSession == null) {
            return
        }

        // The listener gets the state from before DISCONNECTED is set, for example TIMEOUT when
        // reached from disconnect.
        sessionListener.onDisconnected(connectionSession.info, sessionState)
        connectionSession.session.reset()
        setSessionState(SessionState.DISCONNECTED)
        // With the connection cleared, the next connect from any device can be accepted.
        connection = null
    }

    // metodo para desconectarse
    override fun disconnect(cancel: Boolean) {
        val currentServer = gattServer
        if (currentServer != null) {
            val currentConnection = connection
            if (currentConnection != null) {
                // The link is cancelled first, then TIMEOUT is set, so disconnectDevice reports
                // TIMEOUT as the last state before DISCONNECTED.
                currentServer.cancelConnection(currentConnection.device)
                setSessionState(SessionState.TIMEOUT)
                disconnectDevice(currentConnection.device)
                connection = null
            }
        }

        // finishDisconnect runs whenever cancel is true, even if no peer was connected.
        if (cancel) {
            finishDisconnect()
        }
    }

    // Iniciar BluetoothGattServer
    override fun start(): Boolean {
        val config = advertiseConfig
        // Zero permits, so each acquire in the loop blocks the calling thread until a permit is
        // released; apart from this method, only ServiceAddedHandler holds the semaphore.
        val semaphore = Semaphore(0)
        val listener = ServiceAddedHandler(semaphore)
        val serverCallbackInstance = ServerCallback(connectionConfig, this, listener)
        serverCallback = serverCallbackInstance

        // Crear el servidor GATT
        val server = bluetoothManager.openGattServer(context, serverCallbackInstance)
        // If the platform cannot open a server, start fails, with serverCallback already set but
        // gattServer still null.
        if (server == null) {
            return false
        }

        gattServer = server
        // Indices 0 and 1, for example, give two services, each with service and characteristic
        // UUIDs that UuidFactory derives from the configured bases and the index.
        for (i in config.serviceIndices) {
            val serviceUuid = UuidFactory.serviceUuid(config.serviceUuidBase, i.toInt())
            val characteristicUuid = UuidFactory.characteristicUuid(config.characteristicUuidBase, i.toInt())
            val descriptorUuid = UUID.fromString(config.descriptorUuid)

            serverCallbackInstance.setGattServer(server)
            val descriptor = BluetoothGattDescriptor(
                /* uuid = */ descriptorUuid,
                /* permissions = */ BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
            )
            // Valor inicial del descriptor: notificaciones habilitadas
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            // Notify lets replies be pushed to the peer, and write without response lets the peer
            // send data without waiting for an acknowledgement.
            val characteristic = BluetoothGattCharacteristic(
                /* uuid = */ characteristicUuid,
                /* properties = */ BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                /* permissions = */ BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
            )
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            characteristic.addDescriptor(descriptor)
            val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(characteristic)
            // a service the platform refuses is never reported added, so there is nothing to wait for
            if (!server.addService(service)) {
                // Services added in earlier iterations stay on the server, gattServer stays set,
                // and onStarted is not called.
                return false
            }
            // esperar a que el servicio quede añadido antes de seguir
            semaphore.acquire()
        }

        // Reached only after every configured service has been added and waited for.
        sessionListener.onStarted()
        return true
    }

     /** Enviar datos por Notify de una characteristic */
    override fun sendNotification(address: String, value: ByteArray): Boolean {
        val currentServer = gattServer
        if (currentServer != null) {
            val connection = connection
            // A notification is sent only to the stored peer, and only after it has subscribed; in
            // every other case the method returns false.
            if (connection != null && connection.info.address() == address && connection.info.isSubscribed()) {
                val characteristic = currentServer.getService(serviceUuid).getCharacteristic(characteristicUuid)
                characteristic.value = value
                val currentConnection = connection.device
                // Passing false for confirm sends a notification, not an indication.
                return currentServer.notifyCharacteristicChanged(currentConnection, characteristic, false)
            }
        }
        return false
    }

    /**Cerrar el servidor GATT */
    override fun close(): Boolean {
        // A second close finds gattServer null and returns true without calling onClosed again;
        // the stored connection is left as it is.
        val currentServer = gattServer
        if (currentServer != null) {
            currentServer.close()
            gattServer = null
            serverCallback = null
            serviceUuid = null
            characteristicUuid = null
            sessionListener.onClosed()
        }
        return true
    }

    /**Cuando cambia el MTU */
    fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        val session = requireConnection(device)
        if (session == null) {
            return
        }

        updateConnectionDevice(session, device)
        // The new MTU is passed to the session of the matched peer.
        session.session.setMtu(mtu)
    }

    /**
     * Every device callback uses this check, so events from any address other than the stored peer
     * are ignored.
     */
    private fun requireConnection(device: BluetoothDevice): Connection? {
        val currentSession = connection
        if (currentSession == null) {
            return null
        }

        if (device.address != currentSession.device.address) {
            return null
        }

        return currentSession
    }

    companion object {
        /**
         * Exposes the private logger to other classes through a static accessor.
         */
        @JvmStatic fun getLogger(server: BleGattServer): Logger = server.logger
    }

    /**
     * Pairs the app-level device record with the platform device and the session that handles its
     * data.
     */
    private data class Connection(
        val info: BleDevice,
        val device: BluetoothDevice,
        val session: GattSession
    )
}
