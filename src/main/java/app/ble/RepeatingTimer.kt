package app.ble

import android.os.Handler
import android.os.Looper

/**
 * Ticks [callback] every [periodMillis] on the connection's thread (through [config]) from [start] until [stop].
 * A tick carries no data.
 */
class RepeatingTimer<T>(
    private val config: ConnectionConfig,
    private val callback: Callback<T?>,
    private val periodMillis: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            config.post(Runnable { if (running) callback.onTick(null) })
            handler.postDelayed(this, periodMillis)
        }
    }

    fun start() {
        stop()
        running = true
        handler.postDelayed(tick, periodMillis)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
