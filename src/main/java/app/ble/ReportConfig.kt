package app.ble

/** Sends the library's HTTP requests (reports, events) and answers with the server's response. */
interface ReportConfig {
    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    fun sendRequest(url: String, mediaType: String, content: String?, method: HttpMethod): EventResponse

    fun get(url: String, method: HttpMethod): EventResponse

    fun post(url: String, content: String?, method: HttpMethod): EventResponse

    /** A task that sends the request when invoked. */
    fun createRequestTask(url: String, method: HttpMethod): () -> EventResponse
}
