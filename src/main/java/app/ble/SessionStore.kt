/*
 * Wraps byte-level encryption with a record format. encrypt Base64-encodes each byte array, joins
 * the strings with a separator, and passes the UTF-8 bytes to encryptBytes together with
 * groupFile. decryptChunks reverses this: it calls decryptToBytes, splits the result and
 * Base64-decodes each record. Failures on both paths are reported as events to the connection
 * callback of the current MobileKeysApi instance before the exception is rethrown. decrypt reports
 * only key failures.
 */
package app.ble

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException

import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base implementation of #DataCipher.
 *
 * Handles the multi-record serialization format (base64 records in one blob) and
 * the listener-notification calls. Leaves the actual crypto (#encryptBytes / #DataCipher)
 * to subclasses.
 */
abstract class SessionStore : DataCipher {

    private val logger: Logger = LoggerFactory.getLogger(SessionStore::class.java)

    /**
     * Returns the decrypted bytes as they are. An ApiException caused by InvalidKeyException first
     * raises InvalidKeyEvent, and every ApiException is rethrown without a storage-error event.
     */
    @Throws(ApiException::class)
    fun decrypt(encryptedBlob: EncryptedBlob): ByteArray {
        try {
            return decryptToBytes(encryptedBlob)
        } catch (e: ApiException) {
            if (e.cause is InvalidKeyException) {
                notifyListener(InvalidKeyEvent())
            }
            throw e
        }
    }

    /**
     * Decrypts and deserializes a store containing multiple Base64 encoded blobs.
     *
     * @param encryptedBlob the blob with data to decrypt and deserialize.
     * @return an array of blobs containing binary data as it was before it was serialized.
     */
    fun decryptChunks(encryptedBlob: EncryptedBlob): Array<ByteArray> {
        return try {
            // The decrypted bytes are read as UTF-8, split into Base64 records, and each record is
            // decoded. A malformed record surfaces as the DecoderException caught below.
            decodeAll(splitRecords(String(decryptToBytes(encryptedBlob), Charsets.UTF_8)))
        } catch (e: UnsupportedEncodingException) {
            notifyListener(
                StorageErrorEvent(
                    StorageErrorEvent.Reason.DECRYPTION_FAILED
                )
            )
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            notifyListener(
                StorageErrorEvent(
                    StorageErrorEvent.Reason.DECRYPTION_FAILED
                )
            )
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyListener(StorageErrorEvent(StorageErrorEvent.Reason.DECRYPTION_FAILED))
            throw e
        }
    }

    fun encrypt(data: Array<ByteArray>, groupFile: String?): EncryptedBlob {
        try {
            // For two arrays, the plaintext is their two Base64 strings joined by the separator.
            // An empty array gives an empty string, so zero bytes are encrypted.
            val blob = encryptBytes(
                joinRecords(toBase64Strings(data)).toByteArray(Charsets.UTF_8),
                groupFile
            )
            return blob
        } catch (e: UnsupportedEncodingException) {
            notifyListener(
                StorageErrorEvent(
                    StorageErrorEvent.Reason.ENCRYPTION_FAILED
                )
            )
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyListener(StorageErrorEvent(StorageErrorEvent.Reason.ENCRYPTION_FAILED))
            throw e
        }
    }

    private fun toBase64Strings(binaries: Array<ByteArray>): List<String> {
        val base64 = ArrayList<String>(binaries.size)
        for (bytes in binaries) {
            base64.add(Base64.toBase64String(bytes))
        }
        return base64
    }

    private fun splitRecords(decrypted: String): List<String> {
        // dropLastWhile removes trailing empty strings. An empty decrypted string therefore yields
        // an empty list rather than one empty record, and decodeAll returns an empty array.
        val records = decrypted.split(StringDecoder.decode("", '\u008c', '\u0000')).dropLastWhile { it.isEmpty() }
        return records
    }

    private fun decodeAll(all: List<String>): Array<ByteArray> {
        val out: MutableList<ByteArray> = ArrayList<ByteArray>(all.size)
        for (s in all) {
            out.add(Base64.decode(s))
        }
        return out.toTypedArray()
    }

    private fun joinRecords(base64: List<String>): String {

        // The output must split back into the same Base64 records in splitRecords for
        // decryptChunks to recover the input arrays.
        return base64.joinToString(StringDecoder.decodeExtended("", 'C', '\u001f', '\u0002'))
    }

    private fun notifyListener(event: Event) {

        // The as? cast gives null when the registered instance is not a DefaultMobileKeys. In that
        // case, as with a null callback, the event is not delivered to anyone.
        val connectionCallback = (MobileKeysApi.getInstance().mobileKeys as? DefaultMobileKeys)?.connectionCallback

        if (connectionCallback != null) {
            connectionCallback.onResponse(event)
        }
    }
}
