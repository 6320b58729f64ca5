package app.ble

import android.net.Uri

/**
 * Zero-argument function that calls [NetworkReader.openNetworkReaderSynchronous] with [uri]
 * when invoked.
 */
class OpenNetworkReaderAction(
    private val reader: NetworkReader,
    private val uri: Uri,
) : () -> Unit {
    override fun invoke() {
        reader.openNetworkReaderSynchronous(uri)
    }
}
