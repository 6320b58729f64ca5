package app.ble

/** A request that could not be sent or that the server refused as unavailable. */
class RequestException @JvmOverloads constructor(message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause)
