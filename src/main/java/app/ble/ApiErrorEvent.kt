/*
 * Builds an error-level event carrying an exception's formatted stack trace and error code name; a
 * null exception or code leaves that value empty.
 */
package app.ble

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

class ApiErrorEvent(exception: ApiException?): BaseParams(
    level = ApduMessage.LevelStatus.ERROR,
    messageKey to (exception?.run(::formatStackTrace) ?: ""),
    codeKey to (exception?.errorCode?.name ?: "")) {
    companion object {
        private val messageKey = StringCipher.decode("", '<', '\u0001')
        private val countKey = StringCipher.decode("", '/', '\u0000')
        private val codeKey = StringCipher.decode("", '\u00e2', '\u0000')
    }

    /**
     * Each event reports a fixed count of 1.
     */
    override val defaults: Map<String, Number>
        get() = Collections.singletonMap(countKey, 1)
}
