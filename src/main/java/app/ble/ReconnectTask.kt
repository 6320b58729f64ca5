package app.ble

/** Restarts the advertising of [controller]'s reader side on its work queue. */
class ReconnectTask(private val controller: ReaderSessionController) : Runnable {
    override fun run() {
        ReaderSessionController.requireConnectionHandler(controller).restart()
    }
}
