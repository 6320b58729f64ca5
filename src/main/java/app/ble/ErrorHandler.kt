/*
 * Passes any throwable on to ErrorCallbacks.onError, which receives none of its details.
 */
package app.ble

object ErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        handleError(error)
    }

    fun handleError(error: Throwable) {
        ErrorCallbacks.onError()
    }
}
