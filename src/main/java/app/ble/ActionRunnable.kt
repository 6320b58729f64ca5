package app.ble

/**
 * Thin wrapper that exposes an arbitrary `Unit`-returning lambda as a [Runnable].
 *
 * The lambda is invoked with no arguments when [run] is called.
 */
class ActionRunnable(
    private val action: () -> Unit,
) : Runnable {
    override fun run() {
        action.invoke()
    }
}
