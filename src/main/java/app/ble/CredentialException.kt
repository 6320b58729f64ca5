/*
 * Wraps mobile keys failures so callers can read the card status word along with the message and
 * error code. The constructor taking a MobileKeysException cause reuses that cause's error code,
 * while the other two report INTERNAL_ERROR.
 */
package app.ble

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

/**
 * Mobile keys exception carrying a [StatusWord].
 */
@Suppress("ConvertSecondaryConstructorToPrimary")
class CredentialException : MobileKeysException {
    val statusWord: StatusWord

    constructor(message: String, cause: MobileKeysException, statusWord: StatusWord) : super(
        message,
        cause.errorCode,
        cause,
        statusWord
    ) {
        this.statusWord = statusWord
    }

    /**
     * Delegates with a null cause, so the error code ends up as INTERNAL_ERROR.
     */
    constructor(message: String, statusWord: StatusWord) : this(
        message,
        null,
        statusWord
    )

    constructor(message: String, cause: Throwable?, statusWord: StatusWord) : super(
        message,
        MobileKeysApiErrorCode.INTERNAL_ERROR,
        cause,
        statusWord
    ) {
        this.statusWord = statusWord
    }
}
