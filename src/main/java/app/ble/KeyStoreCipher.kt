/*
 * Encrypts and decrypts byte arrays with symmetric keys kept in a key store, each key named by an
 * alias chosen through DataCipher.CipherSpec. encryptBytes and decryptToBytes both find or
 * generate the key through getOrCreateKey, build a fresh Cipher with newCipher and pass the data
 * through transform, which streams it in chunks of bufferSize. Encryption returns an EncryptedBlob
 * holding the ciphertext, the cipher's IV and the alias, and decryption needs all three back.
 * Every instance shares one lazily opened KeyStore held by the companion object, and failures
 * surface as ApiException with a code chosen per operation.
 */
package app.ble

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

/**
 * Subclasses can override the open members to replace key creation, lookup, deletion or cipher
 * creation; the preferences are used only by clearStorage.
 */
internal open class KeyStoreCipher(
    private val preferences: SharedPreferences,
) : SessionStore() {

    private val logger: Logger = LoggerFactory.getLogger(KeyStoreCipher::class.java)

    override fun isEncryptionEnabled(): Boolean = false

    /**
     * Passes DEFAULT as the fallback argument to fromName, then deletes any entry under the spec's
     * name before generating a new key, so each call replaces the key and blobs made with the old
     * key cannot be decrypted.
     */
    override fun getKeyAlias(alias: String?): String {
        return try {
            val cipher = DataCipher.CipherSpec.fromName(alias, DataCipher.CipherSpec.DEFAULT)
            val normalizedAlias = cipher.spec.name
            deleteAlias(normalizedAlias)
            getOrCreateKey(normalizedAlias)
            normalizedAlias
        } catch (e: Exception) {
            // Any failure here, including key generation, is reported as INTERNAL_ERROR.
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    /**
     * The spec name becomes the key alias and is stored in the blob, which is how decryptToBytes
     * finds the same key later.
     */
    override fun encryptBytes(plainText: ByteArray, alias: String?): EncryptedBlob {
        return try {
            val cipher = DataCipher.CipherSpec.fromName(alias, DataCipher.CipherSpec.DEFAULT)
            val cipherAlias = cipher.name
            val key = getOrCreateKey(cipherAlias)
            encryptWithKey(plainText, key, cipherAlias)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }
    }

    override fun decryptToBytes(blob: EncryptedBlob): ByteArray {
        return try {
            // If blob.alias is absent, getOrCreateKey generates a new key, and the blob is then
            // decrypted with a key that did not produce it.
            val key = getOrCreateKey(blob.alias)
            decryptWithKey(blob.cipherText, key, blob.iv)
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * Deletes the key under every CipherSpec name, then removes one entry from the preferences.
     */
    override fun clearStorage() {
        try {
            for (cipher in DataCipher.CipherSpec.values()) {
                deleteAlias(cipher.name)
            }

            // The preferences editor is obtained reflectively
            val editorMethod = SharedPreferences::class.java.getMethod(
                NameDecoder.decode("", '\u0084', '\u008b', '\u0003')
            )
            val editor = (try {
                editorMethod.invoke(preferences)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflective wrapper so the outer catch wraps the real failure.
                throw e.cause!!
            }) as SharedPreferences.Editor
            // commit writes the removal synchronously before clearStorage returns.
            editor.remove(StringDecoder.decodeLong("", '\u0004', '\u0080', '\u0002')).commit()
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    /**
     * A KeyStoreException from deleteEntry is swallowed, so the entry can remain with no error
     * reported.
     */
    open fun deleteAlias(alias: String) {
        try {
            if (!hasAlias(alias)) {
                return
            }
            keyStore.deleteEntry(alias)
        } catch (ignored: KeyStoreException) {
        }
    }

    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class, InvalidAlgorithmParameterException::class)
    open fun createKey(alias: String): Key {
        val keyGen = KeyGenerator.getInstance(
            StringDecoder.decodeLong("", '!', '\u0011', '\u0001'),
            StringDecoder.decodeShort("", 'l', '\u0000')
        )
        // The key gets the purposes in DEFAULT_KEY_MODE and KEY_SIZE bits; no user authentication
        // is needed to use it and randomized encryption is not enforced.
        keyGen.init(
            KeyGenParameterSpec.Builder(alias, DEFAULT_KEY_MODE)
                .setBlockModes(StringDecoder.decodeLong("", '\u00a8', 'h', '\u0002'))
                .setEncryptionPaddings(StringDecoder.decodeLong("", '}', '^', '\u0002'))
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(KEY_SIZE)
                .build()
        )
        return keyGen.generateKey()
    }

    @Throws(
        UnrecoverableKeyException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class,
    )
    open fun getOrCreateKey(alias: String): Key {
        // getKey is called with a null password; a new key is made when it returns null or
        // containsAlias disagrees.
        val key = keyStore.getKey(alias, null)
        return if (key == null || !keyStore.containsAlias(alias)) createKey(alias) else key
    }

    open fun hasAlias(alias: String): Boolean {
        return try {
            keyStore.containsAlias(alias)
        } catch (ignored: KeyStoreException) {
            // A key store error counts as absent, so deleteAlias skips deletion in that case.
            false
        }
    }

    private fun encryptWithKey(
        plainText: ByteArray,
        key: Key,
        alias: String,
    ): EncryptedBlob {
        try {
            val cipher = newCipher()
            // No IV is passed, so the cipher supplies its own, which is read back through
            // cipher.iv into the blob.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val cipherText = transform(cipher, plainText)
            return EncryptedBlob(cipherText, cipher.iv, alias)
        } catch (e: InvalidKeyException) {
            throw RuntimeException(
                StringBuilder(StringDecoder.decodeShort("", '\u0082', '\u0005'))
                    .append(alias)
                    .append(StringDecoder.decodeShort("", '\u00cb', '\u0002'))
                    .append(key.algorithm)
                    .append(StringDecoder.decodeShort("", 'n', '\u0002'))
                    .append(key.format)
                    .append(StringDecoder.decodeShort("", '\u00ae', '\u0004'))
                    .append(key.encoded?.size?.toString() ?: StringDecoder.decodeShort("", '\u00ac', '\u0000'))
                    .toString(),
                e,
            )
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    private fun decryptWithKey(cipherText: ByteArray, key: Key, iv: ByteArray): ByteArray {
        try {
            val cipher = newCipher()
            // The IV must be the one saved in the blob during encryption.
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            return transform(cipher, cipherText)
        } catch (e: GeneralSecurityException) {
            // Unlike encryptWithKey, which throws RuntimeException, failures here already carry
            // the decryption error code.
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    @Throws(IOException::class)
    private fun transform(cipher: Cipher, data: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(data)
        val outputStream = ByteArrayOutputStream()
        val cipherStream = CipherOutputStream(outputStream, cipher)
        try {
            inputStream.copyTo(cipherStream, bufferSize)
            inputStream.close()
            // Closing the cipher stream finishes the cipher and writes its final block, so
            // outputStream is read only after this.
            cipherStream.close()
        } catch (e: Throwable) {
            // On failure the cipher stream is still closed, ignoring a close error, and the
            // original exception is rethrown.
            try {
                cipherStream.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        return outputStream.toByteArray()
    }

    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class)
    open fun newCipher(): Cipher {
        // A new Cipher per call keeps encryption and decryption from sharing cipher state.
        return Cipher.getInstance(StringDecoder.decodeLong("", '\u00e7', '\u00f2', '\u0002'))
    }

    /**
     * Declared before the init block because property initializers and init blocks run in source
     * order; otherwise buffers would still be null there.
     */
    private val buffers = listOf(
        BufferCandidate(predicate = LegacyDeviceCheck, size = 2048),
    )

    private val bufferSize: Int

    /**
     * The first candidate whose predicate returns true sets the size: if LegacyDeviceCheck returns
     * true, bufferSize is 2048, otherwise it stays at DEFAULT_BUFFER_SIZE, 16384.
     */
    init {
        var resolvedSize = DEFAULT_BUFFER_SIZE
        for (candidate in buffers) {
            if (candidate.predicate()) {
                resolvedSize = candidate.size
                break
            }
        }
        bufferSize = resolvedSize
    }

    data class BufferCandidate(
        val predicate: () -> Boolean,
        val size: Int,
    )

    companion object Holder {
        private const val DEFAULT_KEY_MODE = 
            android.security.keystore.KeyProperties.PURPOSE_ENCRYPT or 
                    android.security.keystore.KeyProperties.PURPOSE_DECRYPT
        private const val KEY_SIZE = 128
        private const val DEFAULT_BUFFER_SIZE = 16384

        private val labelText = StringDecoder.decodeShort("", '\u008c', '\u0000')
        private val tagText = StringDecoder.decodeShort("", '\u00ed', '\u0005')

        /**
         * Opened on first use and shared by all instances; if opening throws, nothing is cached
         * and the next access tries again.
         */
        private val keyStore: KeyStore by lazy { openKeyStore() }

        fun keyStore(): KeyStore = keyStore

        private fun openKeyStore(): KeyStore {
            return try {
                val keyStore = KeyStore.getInstance(StringDecoder.decodeLong("", '\u0011', 'k', '\u0000'))
                // Loading with a null stream initializes the key store without reading any saved
                // data.
                keyStore.load(null)
                keyStore
            } catch (e: Exception) {
                // Failure to open is reported as DATA_STORAGE_DECRYPTION_FAILED even when the
                // caller was encrypting or clearing.
                throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
            }
        }
    }
}
