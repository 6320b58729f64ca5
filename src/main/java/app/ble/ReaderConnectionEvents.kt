/*
 * Adapts one reader, named by deviceId, to ApduHandler: each event getter builds a fresh
 * NetworkConnectionEvent for that device, processRequest runs the command on the calling thread,
 * and respond wraps a status word as connection info for the same device.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * [ApduHandler] for a single reader: creates the opened, closed and connection-info
 * [NetworkConnectionEvent]s for [deviceId] and maps status words to connection info.
 */
class ReaderConnectionEvents(
    private val deviceId: String,
    private val reader: ServiceBus,
) : ApduHandler {

    override val logger: Logger = LoggerFactory.getLogger(ReaderConnectionEvents::class.java)

    override val name: String
        get() = deviceId

    override val session: ServiceBus
        get() = reader

    /**
     * A new connection-closed event is built on each read, and nothing is cached.
     */
    override val config: NetworkConnectionEvent
        get() = NetworkConnectionEvent.connectionClosed(name)

    override val state: NetworkConnectionEvent
        get() = NetworkConnectionEvent.connectionOpened(name)

    override fun processRequest(data: ApduCommand2) {
        data.execute()
    }

    /**
     * ReaderConnectionInfoType.fromStatusWord chooses the info type from the status word.
     */
    override fun respond(status: StatusWord): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionInfo(
            name,
            ReaderConnectionInfoType.fromStatusWord(status),
        )
    }

}
