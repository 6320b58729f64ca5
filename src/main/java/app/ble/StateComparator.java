/*
 * Moves stored key material in SharedPreferences from one SessionStore to another. It reads the
 * stored parts through methods looked up by name that take two Strings, then decrypts them with
 * the first store. It re-encrypts the result with the second store and writes the new parts
 * through a single editor commit. An optional second entry is moved the same way, but only when
 * its first stored part is present. Any Throwable, checked or not, reaches the caller unwrapped.
 */
package app.ble;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateComparator {

    private static final Logger logger;

    // Guard state; the checks never change what the methods return.
    public static int guardOffset = 1;

    public static int guardModulus;

    public static int guardValue;

    public static int guardExpected;

    static {
        guardValue = 83;
        guardModulus = 2;
        int value = guardValue;
        // 83 * 84 % 2 = 0, so this branch is skipped and guardExpected stays at its default.
        if (value * (guardOffset + value) % guardModulus != 0) {
            guardValue = seed75();
            guardExpected = seed75();
        }
        logger = LoggerFactory.getLogger(StateComparator.class);
    }

    private StateComparator() { }

    public static boolean saveKeysToPreferences(SessionStore decryptCipher, SessionStore cbcUnused, SharedPreferences prefs) {
        // The SharedPreferences methods are looked up by name at runtime; any failure is rethrown unchecked.
        try {
            final String tag1 = StringDecoder.decodeA("", 'C', '5', '\3');
            Method getter1 = SharedPreferences.class.getMethod(
                    MethodNameDecoder.decodeB("", '{', '\5'), String.class, String.class);
            final String key1;
            try {
                // The second argument passed is null, so an absent entry gives a null key1. key1
                // is later handed to every EncryptedBlob constructor and every encrypt call.
                key1 = (String) getter1.invoke(prefs, new Object[] {tag1, null});
            } catch (InvocationTargetException e) {
                // Throwing the cause means the outer catch sees what the invoked method itself
                // raised, not the reflection wrapper.
                throw e.getCause();
            }
            final String tag2 = StringDecoder.decodeB("", 'D', '\4');
            Method getter2 = SharedPreferences.class.getMethod(
                    MethodNameDecoder.decodeB("", 'á', '\5'), String.class, String.class);
            final String key2;
            try {
                key2 = (String) getter2.invoke(prefs, new Object[] {tag2, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // This blob pairs the parts key2 and privatePublic, each with CURRENT encoding, plus
            // key1. The optional entry below uses LEGACY for both of its parts.
            EncryptedBlob.Encoding cbcUnused10 = EncryptedBlob.Encoding.CURRENT;
            final String tag3 = StringDecoder.decodeB("", 'Y', '\2');
            Method getter3 = SharedPreferences.class.getMethod(
                    MethodNameDecoder.decodeA("", '\34', '§', '\0'), String.class, String.class);
            final String privatePublic;
            try {
                privatePublic = (String) getter3.invoke(prefs, new Object[] {tag3, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            EncryptedBlob.Encoding cbcUnused11 = EncryptedBlob.Encoding.CURRENT;
            EncryptedBlob optionalKeyEntries = new EncryptedBlob(key2, cbcUnused10, privatePublic, cbcUnused11, key1);
            // The chunks decrypted by the first store are re-encrypted together as one blob under
            // key1 by the second store.
            byte[][] clearOptionalKeyEntries = decryptCipher.decryptChunks(optionalKeyEntries);

            EncryptedBlob result = cbcUnused.encrypt(clearOptionalKeyEntries, key1);

            // The editor is obtained only after decryption and re-encryption have succeeded, so a
            // failure in either leaves the preferences unwritten.
            Method editMethod = SharedPreferences.class.getMethod(MethodNameDecoder.decodeB("", '\33', '\0'));
            final SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editMethod.invoke(prefs, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final String tag4 = StringDecoder.decodeA("", '\\', 'ã', '\2');
            // The three new values are the blob's two parts in CURRENT encoding and its alias,
            // each stored under its own tag.
            final String val4 = result.firstPart(EncryptedBlob.Encoding.CURRENT);
            editor.putString(tag4, val4);
            final String tag5 = StringDecoder.decodeA("", 'Â', 'x', '\0');
            final String val5 = result.secondPart(EncryptedBlob.Encoding.CURRENT);
            editor.putString(tag5, val5);
            final String tag6 = StringDecoder.decodeB("", ']', '\2');
            final String val6 = result.getAlias();
            editor.putString(tag6, val6);

            final String tag7 = StringDecoder.decodeA("", '\21', 'Ó', '\1');
            Method getter7 = SharedPreferences.class.getMethod(
                    MethodNameDecoder.decodeB("", 'Ü', '\1'), String.class, String.class);
            final String key7;
            try {
                key7 = (String) getter7.invoke(prefs, new Object[] {tag7, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // When key7 is null, only the main blob is rewritten and tag9 and tag10 are left
            // untouched.
            if (key7 != null) {
                final String tag8 = StringDecoder.decodeA("", 'd', '\211', '\1');
                Method getter8 = SharedPreferences.class.getMethod(
                        MethodNameDecoder.decodeA("", 'X', '5', '\1'), String.class, String.class);
                final String key8;
                try {
                    key8 = (String) getter8.invoke(prefs, new Object[] {tag8, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                EncryptedBlob.Encoding cbcUnused40 = EncryptedBlob.Encoding.LEGACY;
                EncryptedBlob.Encoding cbcUnused41 = EncryptedBlob.Encoding.LEGACY;
                EncryptedBlob sessionKeyAllocated = new EncryptedBlob(key7, cbcUnused40, key8, cbcUnused41, key1);
                byte[] bufferInit = decryptCipher.decrypt(sessionKeyAllocated);

                // The single decrypted array is re-encrypted with the same key1 and stored as two
                // parts.
                EncryptedBlob encSessionKeyAllocated = cbcUnused.encryptBytes(bufferInit, key1);

                final String tag9 = StringDecoder.decodeB("", 'Î', '\2');
                final String val9 = encSessionKeyAllocated.getFirstPart();
                editor.putString(tag9, val9);
                final String tag10 = StringDecoder.decodeB("", '\202', '\4');
                final String val10 = encSessionKeyAllocated.getSecondPart();
                int value = guardValue;
                // value * (value + 1) is even, so with guardOffset 1 and modulus 2 this compares 0
                // with guardExpected, which starts at 0.
                if ((guardOffset + value) * value % guardModulus != guardExpected) {
                    guardValue = seed75();
                    guardExpected = seed75();
                }
                editor.putString(tag10, val10);
            }

            // commit writes all pending puts together and returns whether the write succeeded.
            // That result is also what this method returns.
            boolean success = editor.commit();

            // The old storage goes only once the re-encrypted keys are written
            if (success) {
                decryptCipher.clearStorage();
            }

            return success;
        } catch (Throwable t) {
            // sneakyThrow never returns normally. The throw keyword only marks this path as
            // ending, so callers receive the original Throwable, checked ones included, without a
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    public static int seed75() { return 75;}

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as it is.
        throw (T) thrown;
    }

}
