/*
 * Builds info-level events pairing a status value with an error code name, or with 0 when no code
 * applies.
 */
package app.ble

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class StatusEvent : BaseParams {

    companion object {
        private val statusKey = StringCipher.decode("", '\u00bd', '\u0005')
        private val codeKey = StringCipher.decode("", '\u00af', '\u0003')
    }

    /**
     * Without a code, the code entry is the number 0 rather than a name.
     */
    internal constructor(status: Int) : super(
        level = ApduMessage.LevelStatus.INFO,
        statusKey to status,
        codeKey to 0
    )

    internal constructor(status: Int, code: InternalErrorCode) : super(
        level = ApduMessage.LevelStatus.INFO,
        statusKey to status,
        codeKey to code.name
    )
}
