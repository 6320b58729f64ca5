/*
 * Formats identity hash codes as fixed-width hex tags and builds SLF4J loggers named after a
 * class.
 */
package app.ble

import org.slf4j.Logger
import org.slf4j.LoggerFactory

fun toHexString(value: Int): String {
    // Masking reads the Int as unsigned, so -1 gives ffffffff; padding keeps eight digits, so 255
    // gives 000000ff.
    return value.toLong().and(4294967295L).toString(16).padStart(8, '0')
}

private inline fun <reified T : Any> createLogger(fromObject: T): Logger {
    return LoggerFactory.getLogger("${T::class.java.simpleName ?: StringCipher.decode("", '\u00d6', '\u0004')}-${tagFor(fromObject)}")
}

private inline fun <reified T : Any> getLogger(forObject: T): Logger {
    return LoggerFactory.getLogger(T::class.java)!!
}

fun <T> tagFor(forObject: T): String {
    return toHexString(System.identityHashCode(forObject))
}
