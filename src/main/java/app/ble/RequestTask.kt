package app.ble

/** Sends one request through [client] when invoked. */
class RequestTask(
    private val client: ReportConfig,
    private val url: String,
    private val method: ReportConfig.HttpMethod
) : () -> EventResponse {
    override fun invoke(): EventResponse = client.get(url, method)
}
