package app.ble

/** Reported when the encrypted storage fails to encrypt or decrypt, with which of the two failed. */
class StorageErrorEvent(reason: Reason) : ErrorEvent(LevelStatus.ERROR, "reason" to reason.name) {

    enum class Reason {
        ENCRYPTION_FAILED,
        DECRYPTION_FAILED
    }
}
