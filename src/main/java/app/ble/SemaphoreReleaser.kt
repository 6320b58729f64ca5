/*
 * Releases one permit on the given semaphore each time it is invoked as a function.
 */
package app.ble

import java.util.concurrent.Semaphore

public class SemaphoreReleaser(semaphore: Semaphore) : Function0<Unit> {

    fun releasePermit() {
        semaphore.release()
    }

    override fun invoke() {
        releasePermit()
    }
    private val semaphore = semaphore
}
