package app.ble

import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

public interface ApduHandler {
    fun getSession(): ServiceBus?
    fun getState(): Any?
    fun getConfig(): Any
    fun getLogger(): Logger
    fun getName(): String
    fun processRequest(command: ApduCommand)
    fun respond(word: StatusWord): Any? = null
}
