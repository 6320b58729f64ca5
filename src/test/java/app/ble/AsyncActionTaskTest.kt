/*
 * Checks createTask's two outcomes: a null result reaches the success callback as null, and a
 * thrown error reaches the failure callback as the same object, each once.
 */
package app.ble

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AsyncActionTaskTest {
    @Test
    fun aNullResultIsDeliveredAndAThrownErrorFails() {
        val delivered = mutableListOf<Any?>()
        val failed = mutableListOf<Throwable?>()
        // get() waits for the background work. Idling the main looper then runs what the tasks
        // posted to the main thread, so the lists are checked only after that.
        createTask<String>({ null }, { failed.add(it) }, { delivered.add(it) }).execute().get()
        val error = IllegalStateException("no reader")
        createTask<String>({ throw error }, { failed.add(it) }, { delivered.add(it) }).execute().get()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf<Any?>(null), delivered)
        assertEquals(listOf<Throwable?>(error), failed)
    }
}
