package app.ble

/** A credential store whose state (ready, failed, not yet done) is reported after a migration. */
interface CredentialOps {
    fun getStatus(): Status

    enum class Status {
        READY,
        FAILED,
        IDLE
    }
}
