package app.ble

import java.security.KeyStore

/**
 * Supplies the key store loaded by [KeyStoreCipher].
 */
public object KeyStoreProvider : Function0<KeyStore> {
    override fun invoke(): KeyStore {
        try {
            return KeyStoreCipher.Holder.keyStore()
        } catch (e: Exception) {
            throw e
        }
    }
}
