package app.ble

import android.net.Uri

/** A reader reached over the network by its address, opened on the caller's thread (see [OpenNetworkReaderAction]). */
interface NetworkReader {
    fun openNetworkReaderSynchronous(uri: Uri)
}
