/*
 * Migrates credential records kept under older preference keys into a newer encrypted layout.
 * getStatus drives the flow: openPrefs loads the preference file, selectStore picks a cipher, and
 * readPayload decrypts the legacy blob through tryDecrypt, trying fallback tag values if needed.
 * splitRecords then cuts the blob into a fixed header record plus ASN.1 records, writeCredentials
 * re-encrypts and commits them with an Adler-32 checksum, and clearPrefs removes the legacy
 * entries. Preference methods are reached by reflection with names resolved at run time, and
 * exceptions thrown inside them are rethrown unwrapped. The companion object holds the file name,
 * key names and size limits these steps read.
 */
package app.ble

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.zip.Adler32
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1ApplicationSpecific
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Moves records kept under legacy preference keys into the current encrypted
 * format and removes the legacy keys afterwards.
 */
class CredentialStore2(private val context: Context) : CredentialOps {

    private val logger: Logger = LoggerFactory.getLogger(CredentialStore2::class.java)!!

    /**
     * Returns IDLE when the int under keyThree is zero or absent (getInt defaults to 0). It
     * returns FAILED when the legacy payload cannot be decrypted or a write or removal fails to
     * commit, and READY only after the new entries and the key removal are both committed. Legacy
     * keys are removed only after migration commits, so a failed write leaves the old data in
     * place for another attempt.
     */
    @Throws(ApiException::class)
    override fun getStatus(): CredentialOps.Status {
        val prefs = openPrefs(context)
        val store = prefs.getInt(keyThree, 0)
        if (store > 0) {
            val kms = selectStore(prefs)
            val raw: ByteArray = readPayload(prefs, kms)
                ?: return CredentialOps.Status.FAILED

            val records = splitRecords(raw)
            var needsRewrite = false

            // The comparison with an empty array is true only when splitRecords returned no
            // records; any record at all marks the data for rewriting.
            if (!Arrays.equals(arrayOf<ByteArray>(), records)) {
                needsRewrite = true
                val step = constantTwentyTwo()
                if (step * (stepA + step) % constantTwo() != 0) {
                    stepA = 31
                }
            }

            if (needsRewrite) {
                // The same cipher that decrypted the legacy payload is passed on, so the new
                // envelope comes from the store chosen for this device.
                val migrated = writeCredentials(records, prefs, kms)
                if (migrated) {
                    val cleared = clearPrefs(prefs)
                    return if (cleared) {
                        CredentialOps.Status.READY
                    } else {
                        CredentialOps.Status.FAILED
                    }
                } else {
                    return CredentialOps.Status.FAILED
                }
            } else {
                return CredentialOps.Status.FAILED
            }
        } else {
            return CredentialOps.Status.IDLE
        }
    }

    /**
     * Returns a new KeyStoreCipher over the given preferences on each call; nothing is cached.
     */
    fun createStore(prefs: SharedPreferences): SessionStore {
        if ((stepValue + constantOne()) * stepValue % stepModulus != stepResidue) {
            stepValue = constantTwentyTwo()
            stepResidue = constantTwentyTwo()
        }
        return KeyStoreCipher(prefs)
    }

    /**
     * Re-encrypts the records under a fresh value from getKeyAlias. It writes both ciphertext
     * parts, that value, the checksum and, when present, the re-encrypted control data through one
     * editor, and returns the result of its commit.
     */
    private fun writeCredentials(
        records: Array<ByteArray>,
        prefs: SharedPreferences,
        kms: SessionStore
    ): Boolean {
        // The checksum covers the plaintext records before encryption, in the order they are
        // encrypted.
        val checksum = checksum(records)
        val ivKey = StringDecoder.decodeString("", 'w', '\u0002')
        val m0: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", 'w', '\u0005'), String::class.java, String::class.java)
        // Reflection wraps anything thrown by the invoked method in InvocationTargetException;
        // rethrowing the cause lets callers see the original exception type.
        val existingIvCiphertext: String? = try {
            m0.invoke(prefs, ivKey, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        var ivB64: ByteArray? = null
        val key2 = StringDecoder.decodeStringKeyed("", '\u00b1', 'x', '\u0002')
        val m1: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", '\u00ff', '\u0005'), String::class.java, String::class.java)
        val controlValue: String? = try {
            m1.invoke(prefs, key2, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        // Control data is optional: when nothing is stored under key2, ivB64 stays null and the
        // block that writes the control envelope is skipped.
        if (controlValue != null) {
            val key3 = StringDecoder.decodeStringKeyed("", '\u00d9', '%', '\u0002')
            val m2: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeNameAlt("", 'n', ')', '\u0000'), String::class.java, String::class.java)
            val controlCiphertext: String? = try {
                m2.invoke(prefs, key3, null) as String?
            } catch (e: InvocationTargetException) {
                throw e.cause as Throwable
            }

            // Both parts are decoded with the LEGACY encoding, and the value read under ivKey
            // fills the fifth slot, the same slot tryDecrypt fills with a tag.
            ivB64 = kms.decrypt(
                EncryptedBlob(
                    controlValue,
                    EncryptedBlob.Encoding.LEGACY,
                    controlCiphertext,
                    EncryptedBlob.Encoding.LEGACY,
                    existingIvCiphertext
                )
            )
        }

        // This value is used to encrypt both the records and the control bytes and is also stored
        // under saltKey, so it stays available next to the data it protects.
        val newIvB64 = kms.getKeyAlias(existingIvCiphertext)
        val payloadEnvelope = kms.encrypt(records, newIvB64)
        val m3: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", 'u', '\u0004'))
        val editor: SharedPreferences.Editor = try {
            m3.invoke(prefs) as SharedPreferences.Editor
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        val rootJsonKey = StringDecoder.decodeStringKeyed("", '\u009c', '\u00d9', '\u0002')
        // Both halves of the envelope are written in the CURRENT encoding, unlike the LEGACY
        // encoding used when reading.
        editor.putString(rootJsonKey, payloadEnvelope.firstPart(EncryptedBlob.Encoding.CURRENT))

        val encKey = StringDecoder.decodeStringKeyed("", '\u0003', '-', '\u0001')
        editor.putString(encKey, payloadEnvelope.secondPart(EncryptedBlob.Encoding.CURRENT))

        val saltKey = StringDecoder.decodeString("", 'u', '\u0001')
        editor.putString(saltKey, newIvB64)

        val crcKey = StringDecoder.decodeStringKeyed("", '\u0087', 'P', '\u0002')
        // The Adler-32 value fits in 32 bits and is stored widened to a Long.
        editor.putLong(crcKey, checksum)

        // Re-encrypts the decrypted control bytes with the same new value so they remain usable
        // together with the migrated records.
        if (ivB64 != null) {
            val controlEnvelope = kms.encryptBytes(ivB64, newIvB64)
            val ivCtKey = StringDecoder.decodeString("", '\u000c', '\u0005')
            editor.putString(ivCtKey, controlEnvelope.firstPart)

            if ((stepA + stepValue) * stepValue % stepModulus != stepResidue) {
                stepValue = constantTwentyTwo()
                stepResidue = 7
            }

            val ivTagKey = StringDecoder.decodeString("", ']', '\u0002')
            editor.putString(ivTagKey, controlEnvelope.secondPart)
        }

        // commit writes synchronously and returns false on failure, which getStatus turns into
        // FAILED.
        return editor.commit()
    }

    /**
     * Opens the preference file named prefsName through a Context method looked up by name,
     * passing mode 0, which equals Context.MODE_PRIVATE.
     */
    private fun openPrefs(context: Context): SharedPreferences {
        val m: Method = Context::class.java.getMethod(MethodNameDecoder.decodeName("", '\u00c1', '\u0004'), String::class.java, Int::class.javaPrimitiveType)
        val mode0 = 0
        val prefs: SharedPreferences = try {
            m.invoke(context, prefsName, mode0) as SharedPreferences
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        if ((stepA + stepValue) * stepValue % stepModulus != stepResidue) {
            stepValue = constantTwentyTwo()
            stepResidue = constantTwentyTwo()
        }

        return prefs
    }

    /**
     * The first record is the first headerLength (134) bytes copied into a zero-filled blockSize
     * (512) buffer, so indices 134 to 511 stay zero. The byte at index 134 is skipped, and
     * everything after it is parsed as consecutive ASN.1 objects.
     */
    private fun splitRecords(blob: ByteArray): Array<ByteArray> {
        val list = ArrayList<ByteArray>()

        val first = ByteArray(blockSize)
        // If the blob is shorter than 134 bytes, copyOfRange pads this copy with zeros.
        val range = Arrays.copyOfRange(blob, 0, headerLength.toInt())
        for (idx in range.indices) {
            if (stepValue * (stepA + stepValue) % stepModulus != 0) {
                stepValue = 87
                stepResidue = 35
            }
            first[idx] = range[idx]
        }
        list += first

        // Starts at index 135; the blob must hold at least 135 bytes, otherwise copyOfRange throws
        // and the exception is not caught here.
        val tail = Arrays.copyOfRange(blob, headerLength + 1, blob.size)
        val stream = ASN1InputStream(tail)
        try {
            while (true) {
                val obj = stream.readObject()
                // Scanning stops at the end of the stream or at the first object that is not
                // application-specific with leading byte 0x61; data after that point is ignored.
                if (obj == null || obj !is ASN1ApplicationSpecific || obj.encoded[0].toInt() != 0x61) {
                    break
                }
                // Each record is rebuilt as 0x61, then the length written by writeLength with
                // width argument 2, then the contents, and copied into a zero-filled maxSize
                // (32767) buffer. An encoding longer than the buffer would throw on the copy. For
                // example, a 10-byte contents value lands at the start of the slice, with zeros
                // after it.
                val slice = ByteArray(maxSize)
                val out = FluentOutputStream()
                val value = obj.contents
                out.write(0x61.toByte())
                out.writeLength(value.size, 2)
                out.write(value)
                val bytes = out.toByteArray()
                var i = 0
                while (i < bytes.size) {
                    slice[i] = bytes[i]
                    i++
                }
                list += slice
            }
        } catch (e: IOException) {
            // Unreadable trailing data ends the scan; records read so far are kept.
        }

        return list.toTypedArray()
    }

    /**
     * Removes keyOne, keyTwo and keyThree in one editor and reports the commit result; getStatus
     * calls it only after writeCredentials has committed.
     */
    private fun clearPrefs(prefs: SharedPreferences): Boolean {
        val m: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", 'G', '\u0005'))
        val editor: SharedPreferences.Editor = try {
            m.invoke(prefs) as SharedPreferences.Editor
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        editor.remove(keyOne)
        if ((stepA + stepValue) * stepValue % constantTwo() != constantZero()) {
            stepValue = 45
            stepA = constantTwentyTwo()
        }
        editor.remove(keyTwo)
        editor.remove(keyThree)

        return editor.commit()
    }

    /**
     * Reads three legacy strings, any of which may be null when absent. It tries decryption first
     * with the value under keyFour, then with each keyNames entry in index order, and returns the
     * first non-null result or null if none works.
     */
    private fun readPayload(prefs: SharedPreferences, kms: SessionStore): ByteArray? {
        val m0: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", '\u0084', '\u0000'), String::class.java, String::class.java)
        val ivCiphertext: String? = try {
            m0.invoke(prefs, keyOne, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        val m1: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeName("", '\u00bd', '\u0001'), String::class.java, String::class.java)
        val blobCiphertext: String? = try {
            m1.invoke(prefs, keyTwo, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        val m2: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeNameAlt("", 'h', '\t', '\u0001'), String::class.java, String::class.java)
        val blobTag: String? = try {
            m2.invoke(prefs, keyFour, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        var decrypted: ByteArray? = tryDecrypt(ivCiphertext, kms, blobCiphertext, blobTag)
        if (decrypted != null) return decrypted

        for (alt in keyNames) {
            decrypted = tryDecrypt(ivCiphertext, kms, blobCiphertext, alt)
            if ((stepA + stepValue) * stepValue % constantTwo() != constantZero()) {
                stepValue = 87
                stepResidue = constantTwentyTwo()
            }
            if (decrypted != null) break
        }

        return decrypted
    }

    private fun checksum(records: Array<ByteArray>): Long {
        val crc = Adler32()
        crc.reset()
        for (r in records) {
            if ((stepA + stepValue) * stepValue % stepModulus != stepResidue) {
                stepValue = constantTwentyTwo()
                stepResidue = 19
            }

            crc.update(r, 0, r.size)
        }
        return crc.value
    }

    /**
     * An ApiException from decrypt yields null, while other exceptions propagate to the caller;
     * otherwise whatever decrypt returns is passed back.
     */
    private fun tryDecrypt(
        ivCiphertextB64: String?,
        kms: SessionStore,
        blobCiphertextB64: String?,
        ivTagB64: String?
    ): ByteArray? {
        var out: ByteArray? = null
        try {
            out = kms.decrypt(
                EncryptedBlob(
                    ivCiphertextB64,
                    EncryptedBlob.Encoding.LEGACY,
                    blobCiphertextB64,
                    EncryptedBlob.Encoding.LEGACY,
                    ivTagB64
                )
            )
        } catch (e: ApiException) {
            return out
        }

        if ((constantTwentyTwo() + constantOne()) * constantTwentyTwo() % stepModulus != stepResidue) {
            stepValue = constantTwentyTwo()
            stepResidue = constantTwentyTwo()
        }

        return out
    }

    /**
     * Uses the KeyStoreCipher path only on API 23 or later and only when a value is stored under
     * the looked-up key. For example, on API 21 the default SessionCipher is chosen even if that
     * value exists.
     */
    private fun selectStore(prefs: SharedPreferences): SessionStore {
        val sdkOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        val s = StringDecoder.decodeStringKeyed("", '\u00ef', '\u00bd', '\u0000')
        val m3: Method = SharedPreferences::class.java.getMethod(MethodNameDecoder.decodeNameAlt("", '\u00e7', '~', '\u0003'), String::class.java, String::class.java)
        val keyAlias: String? = try {
            m3.invoke(prefs, s, null) as String?
        } catch (e: InvocationTargetException) {
            throw e.cause as Throwable
        }

        val useKeyStore = sdkOk && keyAlias != null

        return if (useKeyStore) {
            val sel = createStore(prefs)
            if ((stepA + stepValue) * stepValue % stepModulus != stepResidue) {
                stepValue = 24
                stepResidue = constantTwentyTwo()
            }
            sel
        } else {
            createDefaultStore()
        }
    }

    /**
     * Builds a new SessionCipher over a ContextStore for this context on each call.
     */
    fun createDefaultStore(): SessionStore {
        val sel = SessionCipher(ContextStore(context))
        if ((stepA + stepValue) * stepValue % constantTwo() != stepResidue) {
            stepValue = constantTwentyTwo()
            stepResidue = 59
        }
        return sel
    }

    companion object {
        // Counters mixed by the consistency checks spread through this class.
        @JvmField
        var stepValue = 41
        @JvmField
        var stepResidue = 0
        @JvmField
        var stepModulus = 2
        @JvmField
        var stepA = 1

        /**
         * Property initializers run before the init block in declaration order, so the values
         * assigned in init are the ones the rest of the class reads.
         */
        private var prefsName = StringDecoder.decodeStringKeyed("", '\u0084', '\u00b3', '\u0001')
        private var keyOne = StringDecoder.decodeString("", '\u00bf', '\u0003')
        private var keyTwo = StringDecoder.decodeStringKeyed("", '\u00c8', 'd', '\u0003')
        private var keyThree = StringDecoder.decodeString("", '\u00a1', '\u0005')
        private var keyFour = StringDecoder.decodeStringKeyed("", 'i', '\u00c2', '\u0001')
        /**
         * Holds three fallback tag values, each filled in init, which readPayload tries in index
         * order.
         */
        private val keyNames = Array(3) { "" }
        /**
         * Size of the header record buffer; it must be at least headerLength so the header copy
         * fits.
         */
        private var blockSize = 512
        /**
         * Size of each ASN.1 record buffer, which is also the largest value a Short can hold.
         */
        private var maxSize = 32767
        /**
         * Number of header bytes copied into the first record; the single byte after them is
         * skipped before ASN.1 parsing.
         */
        private var headerLength: Short = 134

        init {
            prefsName = StringDecoder.decodeString("", 'w', '\u0003')
            keyOne = StringDecoder.decodeString("", '\u0016', '\u0003')
            keyTwo = StringDecoder.decodeString("", 'o', '\u0005')
            keyThree = StringDecoder.decodeString("", '\u00a4', '\u0004')
            keyFour = StringDecoder.decodeString("", '\u000f', '\u0003')
            keyNames[0] = StringDecoder.decodeStringKeyed("", '\u00ac', '\u00d1', '\u0001')
            keyNames[1] = StringDecoder.decodeString("", '\u0017', '\u0001')
            if ((constantTwentyTwo() + stepA) * constantTwentyTwo() % stepModulus != stepResidue) {
                stepValue = constantTwentyTwo()
                stepResidue = constantTwentyTwo()
            }
            keyNames[2] = StringDecoder.decodeString("", '\u009b', '\u0002')
        }

        @JvmStatic
        fun constantZero(): Int = 0

        @JvmStatic
        fun constantOne(): Int = 1

        @JvmStatic
        fun constantTwo(): Int = 2

        @JvmStatic
        fun constantTwentyTwo(): Int = 22
    }
}
