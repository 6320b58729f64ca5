package app.ble

/**
 * Encrypts the library's stored data under a key alias: the key store backed cipher ([KeyStoreCipher]) and
 * the legacy one ([SessionCipher]); [SessionStore] adds the multi-record format on top of the two primitives.
 */
interface DataCipher {

    /** Whether the data is encrypted by a key kept in the platform key store. */
    fun isEncryptionEnabled(): Boolean

    /** The key alias to store new data under, given the alias stored so far (if any). */
    fun getKeyAlias(alias: String?): String?

    fun encryptBytes(data: ByteArray, alias: String?): EncryptedBlob

    fun decryptToBytes(blob: EncryptedBlob): ByteArray

    /** Removes the keys and stored state of this cipher. */
    fun clearStorage()

    /** The kinds of key a stored alias names; an unknown alias falls back to the given default. */
    enum class CipherSpec {
        DEFAULT;

        /** The spec whose key store entry this one uses. */
        val spec: CipherSpec
            get() = this

        companion object {
            @JvmStatic
            fun fromName(name: String?, fallback: CipherSpec): CipherSpec =
                values().firstOrNull { it.name == name } ?: fallback
        }
    }
}
