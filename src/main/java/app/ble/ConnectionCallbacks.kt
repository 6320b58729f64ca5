package app.ble

/** Told of the steps of a reader session's exchange: fragments in and out, the complete response, its end. */
interface ConnectionCallbacks {
    fun onAuthenticated()

    fun onCommandSent()

    fun onFragmentReceived(data: ByteArray)

    fun onNoDevice()

    fun onProgress(percentage: Int)

    fun onResponseComplete(responseData: ByteArray)

    fun onSessionEnded()

    fun onSessionIdle()

    fun onSessionPaused()

    fun onSessionReset()

    fun onSessionResumed()

    fun onSessionStopped()

    /** No response came to [command] within [expectedResponse] ms. */
    fun onTimeout(command: Command, expectedResponse: Long)

    fun sendFragment(data: ByteArray)
}
