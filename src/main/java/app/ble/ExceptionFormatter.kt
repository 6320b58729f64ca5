/*
 * Returns a throwable's full printed stack trace, including its causes, as one string.
 */
package app.ble

import java.io.PrintWriter
import java.io.StringWriter

fun formatStackTrace(e: Throwable): String {
    val errors = StringWriter()
    e.printStackTrace(PrintWriter(errors))
    return errors.toString()
}
