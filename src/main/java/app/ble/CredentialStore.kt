/*
 * Pads a stored, encrypted credential out to a fixed length and writes it back. The constructor
 * gets a SharedPreferences instance through a reflective Context call. getStatus reads two flag
 * keys and two ciphertext parts through reflective getters, then decrypts them with the cipher
 * from createCipher. It zero-pads the plaintext to maxLength, encrypts it again and commits both
 * new parts. The companion holds maxLength and check fields that several methods update without
 * changing any result.
 */
package app.ble

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.InvocationTargetException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Re-encrypts the credential information kept in shared preferences.
 */
class CredentialStore(private val context: Context): CredentialOps {

    private val logger: Logger = LoggerFactory.getLogger(CredentialStore::class.java)!!
    private val preferences: SharedPreferences

    /**
     * Runs once per instance, and the method and preference names come from decoded strings, so a
     * name that does not resolve makes getMethod throw NoSuchMethodException here.
     */
    init {
        val name = StringDecoder.decodeWide("", 'U', 'e', '\u0002')
        val method = Context::class.java.getMethod(
            NameDecoder.decodeWide("", ':', '\u001c', '\u0003'),
            String::class.java, Int::class.javaPrimitiveType)
        val result = try {
            method.invoke(context, name, 0)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        preferences = result as SharedPreferences
    }

    /**
     * Re-encrypts the stored credentials padded to the maximum length and saves them.
     * This call is blocking and commits synchronously.
     * @return [CredentialOps.Status.READY] - credentials saved
     * [CredentialOps.Status.FAILED] - failed to save credentials
     * [CredentialOps.Status.IDLE] - nothing to save
     */
    override fun getStatus(): CredentialOps.Status {

        // Becomes true only when the first key has a value and the second key has none; any other
        // combination returns IDLE without touching storage.
        var setCreds = false
        val presentKey = StringDecoder.decode("", '\u009a', '\u0005')
        val presentGetter = SharedPreferences::class.java.getMethod(
            NameDecoder.decode("", '\u00da', '\u0003'), String::class.java, String::class.java)
        val presentValue = try {
            presentGetter.invoke(preferences, presentKey, null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
        // A stored value of any other type fails this cast with ClassCastException.
        if (presentValue as String? != null) {
            val absentKey = StringDecoder.decode("", '\u0002', '\u0003')
            val absentGetter = SharedPreferences::class.java.getMethod(
                NameDecoder.decode("", '\u00ba', '\u0000'), String::class.java, String::class.java)
            val absentValue = try {
                absentGetter.invoke(preferences, absentKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            if (absentValue as String? == null)
                setCreds = true
        }

        if (setCreds) {

            // Built only when the flags allow a rewrite.
            val cipher = createCipher()

            val storedFirstKey = StringDecoder.decodeWide("", '\u00e2', 'r', '\u0002')
            val storedFirstGetter = SharedPreferences::class.java.getMethod(
                NameDecoder.decodeWide("", '\u0097', '\u00ec', '\u0000'), String::class.java, String::class.java)
            // A missing part reads as null and goes into the blob as null.
            val storedFirst = try {
                storedFirstGetter.invoke(preferences, storedFirstKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            } as String?

            val storedSecondKey = StringDecoder.decode("", '\u00cc', '\u0001')
            val storedSecondGetter = SharedPreferences::class.java.getMethod(
                NameDecoder.decode("", '\u00c1', '\u0001'), String::class.java, String::class.java)
            val storedSecond = try {
                storedSecondGetter.invoke(preferences, storedSecondKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            } as String?

            val blob = EncryptedBlob(
                storedFirst, EncryptedBlob.Defaults.value,
                storedSecond, EncryptedBlob.Defaults.value, null)

            val decrypted = cipher.decrypt(blob)
            // maxLength is 32767, so a 16-byte plaintext gets 32751 zero bytes appended by copyOf,
            // while one of 32767 bytes or more is left alone and reported as IDLE.
            if (decrypted.size < maxLength) {
                val encryptedBlob = cipher.encryptBytes(decrypted.copyOf(maxLength), null)
                val editMethod = SharedPreferences::class.java.getMethod(
                    NameDecoder.decode("", 'w', '\u0003'))
                val editResult = try {
                    editMethod.invoke(preferences)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                // Both parts are put on the same editor, so a single commit saves them together.
                val editor = editResult as SharedPreferences.Editor
                val firstPartKey = StringDecoder.decodeWide("", '\u0088', '\u00c1', '\u0000')
                // Only updates the check fields; the result does not depend on them.
                if ((cycle + getStep()) * cycle % divisor != checkValue) {
                    cycle = 33
                    checkValue = 53
                }
                editor.putString(firstPartKey, encryptedBlob.firstPart)
                editor.putString(StringDecoder.decodeWide("", '#', '.', '\u0003'), encryptedBlob.secondPart)
                // commit blocks until the write finishes and returns false on failure, which maps
                // to FAILED.
                return if (editor.commit())
                    CredentialOps.Status.READY
                else
                    CredentialOps.Status.FAILED
            }
            else
                return CredentialOps.Status.IDLE
        }
        else
            return CredentialOps.Status.IDLE
    }

    /**
     * Builds a new cipher over this store's context on every call, and nothing is cached between
     * calls.
     */
    fun createCipher(): SessionStore {
        val storeCipher = SessionCipher(ContextStore(context))
        // Only updates the check fields; the result does not depend on them.
        val current = cycle
        if ((offset + current) * current % divisor != checkValue) {
            cycle = 25
            checkValue = 76
        }
        return storeCipher
    }

    companion object {
        /**
         * Upper bound for the padded plaintext, 32767; the companion init assigns the same value
         * again.
         */
        private var maxLength = Short.MAX_VALUE.toInt()
        /**
         * These fields are mutable, visible to Java callers and shared by every instance.
         */
        @JvmField var divisor = 2
        @JvmField var secondaryText = ""
        @JvmField var cycle = 19
        @JvmField var tertiaryText = ""
        @JvmField var offset = 1
        @JvmField var primaryText = ""
        @JvmField var checkValue = 0

        /**
         * Runs once, when the companion is first used, and replaces the three text fields with
         * decoded values.
         */
        init {
            primaryText = StringDecoder.decode(primaryText, '\u00f0', '\u0002')
            secondaryText = StringDecoder.decode(secondaryText, '/', '\u0000')
            tertiaryText = StringDecoder.decode(tertiaryText, '\u00ad', '\u0005')
            // Only updates the check fields.
            val current = cycle
            // With the starting values, 19 times 20 is 380, which is even, so this branch is
            // skipped.
            if (current * (offset + current) % divisor != 0) {
                cycle = 85
                checkValue = getLimit()
            }
            maxLength = Short.MAX_VALUE.toInt()
        }

        @JvmStatic
        fun getLimit(): Int {
            return 68
        }

        @JvmStatic
        fun getDivisor(): Int {
            return 2
        }

        @JvmStatic
        fun getMaxLength(): Int {
            // Read before the check block runs, so the returned value is the stored maxLength even
            // when that block changes fields.
            val length = maxLength
            // Only updates the check fields; the result does not depend on them.
            val current = cycle
            if ((offset + current) * current % getDivisor() != checkValue) {
                cycle = getLimit()
                checkValue = 25
            }
            return length
        }

        @JvmStatic
        fun getStep(): Int {
            return 1
        }
    }
}
