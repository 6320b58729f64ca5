package app.ble

/**
 * Where [ErrorHandler] hands an error it has taken: the error has been dealt with by then (a failed background
 * request of the library is not retried), so nothing further is done.
 */
object ErrorCallbacks {
    fun onError() {
    }
}
