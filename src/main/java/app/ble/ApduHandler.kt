/*
 * Contract for objects that process APDU commands and may answer with a status word; the default
 * response is null.
 */
package app.ble

import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

public interface ApduHandler {
    val session: ServiceBus?
    val state: Any?
    val config: Any
    val logger: Logger
    val name: String
    fun processRequest(command: ApduCommand2)
    fun respond(word: StatusWord): Any? = null
}
