package app.ble

/** A server response: HTTP status and body text. */
class EventResponse(val status: Int, private val body: String?) {
    fun isSuccessful(): Boolean = status in 200..299

    fun body(): String? = body

    fun getStatusCode(): Int = status

    fun getBody(): String? = body
}
