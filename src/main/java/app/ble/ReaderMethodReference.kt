package app.ble

/**
 * Zero-argument function that calls [ReaderController.performAction] on [receiver].
 */
class ReaderMethodReference(
    private val receiver: ReaderController,
) : () -> Unit {
    override fun invoke() {
        receiver.performAction()
    }
}
