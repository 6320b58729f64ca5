/*
 * Logs each APDU message's type name and values at info level, then passes the message on
 * unchanged.
 */
package app.ble

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LoggingProcessor : EventFilterWithDefaults {

    val logger: Logger = LoggerFactory.getLogger(LoggingProcessor::class.java)

    /**
     * Returns the same instance it received, so logging never alters the event.
     */
    override fun filterEvent(message: ApduMessage): ApduMessage {
        logger.info(StringBuilder(StringDecoder.decode("", 'Ö', '\u007f', '\u0001')).append(message.type.name).append(message.values).toString())
        return message
    }
}
