package app.ble

import com.assaabloy.mobilekeys.api.MobileKeys

/** The library's mobile keys; the storage code reports its key and storage errors to [connectionCallback]. */
open class DefaultMobileKeys : MobileKeys {
    var connectionCallback: ConnectionCallback? = null
}
