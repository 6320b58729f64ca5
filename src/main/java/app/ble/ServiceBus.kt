package app.ble

import android.content.Context
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/** The library's event bus: reader connection results are posted on it from any thread. */
class ServiceBus private constructor() : Bus(ThreadEnforcer.ANY) {
    companion object {
        private val INSTANCE = ServiceBus()

        @JvmStatic
        fun getInstance(context: Context?): ServiceBus = INSTANCE
    }
}
