/*
 * Collects Closeable objects and closes them in reverse order of registration, so the most
 * recently registered resource closes first.
 */
package app.ble

import java.io.Closeable

class CloseableScope : Closeable {

    private val closeables: MutableList<Closeable> = ArrayList()

    fun <T : Closeable> register(closeable: T): T {
        closeables.add(closeable)
        return closeable
    }

    override fun close() {
        var surpressed: Throwable? = null
        for (closeable in closeables.reversed()) {
            try {
                closeable.close()
            } catch (t: Throwable) {
                // Closing continues past failures, and only the first exception caught is kept and
                // rethrown after every closeable has been tried.
                if (surpressed == null) surpressed = t
            }
        }
        if (surpressed != null) {
            throw surpressed
        }
    }
}
