package app.ble

import android.os.AsyncTask

/** Sends one request through [client] when invoked. */
class RequestTask(
    private val client: ReportConfig,
    private val url: String,
    private val method: ReportConfig.HttpMethod
) : () -> EventResponse {
    override fun invoke(): EventResponse = client.get(url, method)
}

/** A background task that runs this request, then hands its response to [onSuccess] or its error to [onFailure]. */
@Suppress("UNCHECKED_CAST")
fun <R> (() -> R).createTask(onFailure: (Throwable) -> Unit, onSuccess: (R) -> Unit): AsyncTask<Void, Void, R> =
    AsyncActionTask(this, onSuccess, onFailure) as AsyncTask<Void, Void, R>
