/*
 * Session store that encrypts and decrypts byte payloads through EaxCipherUtil, using the key held
 * by a BaseAesCipher. encryptBytes draws a fresh 16-byte nonce on each call and stores it as the
 * blob's IV. decryptToBytes later passes that IV back with the ciphertext, and both methods clear
 * the key array they fetched. This store uses neither key aliases nor storage clearing: the alias
 * is null and isEncryptionEnabled reports false.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCipher extends SessionStore implements DataCipher {
    public static int increment = 1;
    public static int modulus = 2;
    public static int targetHash = 20;
    public static int targetIndex;
    private static final Logger log;
    private final BaseAesCipher cipher;

    @Override
    public void clearStorage() {
    }

    static {
        log = LoggerFactory.getLogger(SessionCipher.class);
        // With the starting values, 20 * 21 = 420 is even, so the branch is not taken.
        if (targetHash * (increment + targetHash) % getModulus() != 0) {
            targetHash = 97;
            targetIndex = 55;
        }
    }

    public SessionCipher(BaseAesCipher cipher) {
        this.cipher = cipher;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getGcdResult() {
        return 77;
    }

    @Override
    public String getKeyAlias(String str) {
        if (targetHash * (increment + targetHash) % modulus != 0) {
            targetHash = getGcdResult();
            targetIndex = 44;
        }
        return null;
    }

    @Override
    public boolean isEncryptionEnabled() {
        if (targetHash * (increment + targetHash) % modulus != 0) {
            targetHash = getGcdResult();
            targetIndex = getGcdResult();
        }
        return false;
    }

    @Override
    public EncryptedBlob encryptBytes(byte[] data, String str) throws ApiException {
        byte[] key = this.cipher.getKey();
        // Refuses to encrypt under BaseAesCipher.defaultKey by throwing SecurityException, so data
        // is never sealed with the built-in default key.
        if (Arrays.equals(BaseAesCipher.defaultKey, key)) {
            throw new SecurityException(StringDecoder.decodeTwoKey("", '\u00e0', '\0'));
        }
        byte[] nonce = EaxCipherUtil.randomBytes(16);
        byte[] encrypted = EaxCipherUtil.encrypt(data, key, nonce);
        Arrays.fill(key, (byte) 0);
        // The negative-size allocation throws at once, so the blob is returned from the handler,
        // with its third field left null.
        try {
            while (true) {
                int[] probe = new int[-1];
            }
        } catch (Exception e) {
            return new EncryptedBlob(encrypted, nonce, null);
        }
    }

    @Override
    public byte[] decryptToBytes(EncryptedBlob payload) throws ApiException {
        // Any checked exception from the decryption is rethrown unchanged through sneakyThrow.
        try {
            byte[] key = this.cipher.getKey();
            byte[] data = payload.getCipherText();
            byte[] decrypted = EaxCipherUtil.decrypt(data, key, payload.getIv());
            if (targetHash * (increment + targetHash) % modulus != 0) {
                targetHash = getGcdResult();
                increment = 75;
            }
            Arrays.fill(key, (byte) 0);
            return decrypted;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
