/*
 * Builds warning-level events pairing a status value with an error code name, or with 0 when no
 * code applies.
 */
package app.ble

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorCodeEvent : BaseParams {

    companion object {
        private val statusKey = StringCipher.decode("", '\u0085', '\u0001')
        private val codeKey = StringCipher.decode("", 'x', '\u0003')
    }

    /**
     * Without a code, the code entry is the number 0 rather than a name.
     */
    internal constructor(status: Int) : super(
        level = ApduMessage.LevelStatus.WARNING,
        statusKey to status,
        codeKey to 0
    )

    internal constructor(status: Int, code: InternalErrorCode) : super(
        level = ApduMessage.LevelStatus.WARNING,
        statusKey to status,
        codeKey to code.name
    )
}
