package app.ble

/** Runs an action of [controller]'s on its work queue (none: nothing to run). */
class PendingActionTask(private val controller: ReaderSessionController, private val action: (() -> Unit)?) :
    Runnable {
    override fun run() {
        action?.invoke()
    }
}
