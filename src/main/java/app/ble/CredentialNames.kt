package app.ble

/** The name a credential store is logged and reported under: its class name. */
object CredentialNames {
    fun nameOf(credential: CredentialOps): String = credential.javaClass.simpleName
}
