/*
 * Decides whether stored session data needs moving into a keystore-backed store, and performs the
 * move. getStatus opens a named private preferences file. It migrates only when one key holds a
 * value and a second key does not. In that case it builds a legacy store over the context and a
 * KeyStoreCipher store over those preferences, then lets StateComparator copy the keys. The
 * reflective calls rethrow the wrapped cause, so callers see the original exception instead of
 * InvocationTargetException.
 */
package app.ble

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PreferenceStateChecker(private val context: Context) : CredentialOps {

    private val logger: Logger = LoggerFactory.getLogger(PreferenceStateChecker::class.java)

    // True when the first key is stored and the second one is not yet.
    private fun needsMigration(preferences: SharedPreferences): Boolean {
        // Below API 23 the method always reports no migration, whatever is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        val key = StringDecoder.decode("", '\u00fa', '\u0000')
        // Looks up a two-String-argument method of SharedPreferences by decoded name and passes
        // null as the second argument. A missing key therefore yields null.
        val reader: Method = SharedPreferences::class.java.getMethod(
            ReflectionNameDecoder.decode("", '\u00c6', '\u0004'),
            String::class.java,
            String::class.java
        )
        val current = (try {
            reader.invoke(preferences, key, null)
        } catch (e: InvocationTargetException) {
            // If the wrapped exception has no cause, the `!!` throws NullPointerException instead.
            throw e.cause!!
        }) as String?
        if (current != null) {
            val migratedKey = StringDecoder.decodeWide("", '\u0088', '[', '\u0003')
            val migratedReader: Method = SharedPreferences::class.java.getMethod(
                ReflectionNameDecoder.decode("", '\u00fe', '\u0002'),
                String::class.java,
                String::class.java
            )
            val migrated = (try {
                migratedReader.invoke(preferences, migratedKey, null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }) as String?
            if (migrated == null) {
                if (stepB * (stepA + stepB) % stepC != 0) {
                    stepB = 86
                    stepA = 44
                }
                return true
            }
        }
        return false
    }

    private fun openPreferences(context: Context): SharedPreferences {
        val name = StringDecoder.decode("", 'A', '\u0001')
        // Resolves a (String, int) method of Context and calls it with mode 0. Every getStatus
        // call opens the file again, with no caching.
        val opener: Method = Context::class.java.getMethod(
            ReflectionNameDecoder.decode("", '\u00d4', '\u0004'),
            String::class.java,
            Int::class.javaPrimitiveType
        )
        val sp = (try {
            opener.invoke(context, name, 0)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }) as SharedPreferences
        if (stepB * (stepA + stepB) % stepC != 0) {
            stepB = getResetValue()
            stepA = 54
        }
        return sp
    }

    companion object {
        @JvmField
        var stepA = 1
        @JvmField
        var stepB = 71
        @JvmField
        var stepC = 2

        @JvmStatic
        fun getModulus(): Int = 2

        @JvmStatic
        fun getResetValue(): Int {
            return 76
        }
    }

    fun createSessionStore(preferences: SharedPreferences): SessionStore {
        if (stepB * (stepA + stepB) % getModulus() != 0) {
            stepB = 66
            stepA = 90
        }
        // The new store is backed by the same preferences that were checked for migration, so
        // copied keys land in that file.
        return KeyStoreCipher(preferences)
    }

    fun createLegacyStore(): SessionStore {
        // The legacy store reads through a ContextStore built on the context captured at
        // construction.
        val store = SessionCipher(ContextStore(context))
        if (stepB * (stepA + stepB) % stepC != 0) {
            stepB = 46
            stepA = getResetValue()
        }
        return store
    }

    override fun getStatus(): CredentialOps.Status {
        val preferences = openPreferences(context)

        // Returns IDLE both below API 23 and when the keys show no pending migration.
        if (!needsMigration(preferences)) {
            return CredentialOps.Status.IDLE
        }

        val legacyStore = createLegacyStore()
        val migratedStore = createSessionStore(preferences)
        if (stepB * (stepA + stepB) % stepC != 0) {
            stepB = getResetValue()
            stepA = 37
        }

        // READY or FAILED follows only the boolean from saveKeysToPreferences. Exceptions from the
        // reflective calls propagate to the caller instead of producing FAILED.
        return if (StateComparator.saveKeysToPreferences(legacyStore, migratedStore, preferences)) {
            CredentialOps.Status.READY
        } else {
            CredentialOps.Status.FAILED
        }
    }
}
