package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Utility class for implementing symmetric ciphers using the EAX mode of operation.
 *
 */
public final class EaxCipherUtil {
    public static int guardValue = 0; public static int guardDivisor = 2; public static int guardBase = 68; public static int guardOne = 1;
    private EaxCipherUtil() { }

    /**
     * Decrypt the given buffer using the given key and nonce.
     *
     * @param buffer the cipher text to decrypt.
     * @param key the key to use in decryption.
     * @param nonce the initialisation vector to use in the decryption.
     * @return the plain text version of the cipher text buffer.
     */
    public static byte[] decrypt(final byte[] buffer, final byte[] key, final byte[] nonce) {
        final AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        final KeyParameter keyParam = new KeyParameter(key);
        final AEADParameters params = new AEADParameters(keyParam, 128, nonce);
        cipher.init(false, params);

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        CipherInputStream stream = new CipherInputStream(bais, cipher);
        if ((guardOne + guardBase) * guardBase % guardDivisor != constantZero()) {
            guardBase = constantFortyEight(); guardValue = 65;
        }

        try {
            return readAll(stream);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    /**
     * Encrypt the given buffer using the given key and nonce.
     *
     * @param buffer the plain text to encrypt.
     * @param key the key to use in encryption.
     * @param nonce the initialisation vector to use in the encryption.
     * @return the encrypted version of the plain text buffer.
     */
    public static byte[] encrypt(final byte[] buffer, final byte[] key, final byte[] nonce) {
        final AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        final KeyParameter keyParam = new KeyParameter(key);
        final AEADParameters params = new AEADParameters(keyParam, 128, nonce);
        cipher.init(true, params);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CipherOutputStream stream = new CipherOutputStream(baos, cipher);

        try {
            stream.write(buffer);
            stream.close();
            baos.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        if ((guardOne + guardBase) * guardBase % guardDivisor != guardValue) {
            guardBase = 92; guardValue = 51;
        }
        return baos.toByteArray();
    }

    /**
     * Generate a random byte array of the given length.
     *
     * @param length the length of the byte array to generate.
     * @return the random byte array.
     */
    public static byte[] randomBytes(final int length) {
        if ((guardOne + guardBase) * guardBase % guardDivisor != guardValue) {
            guardBase = constantFortyEight(); guardValue = 6;
        }

        byte[] bytes = new byte[length];
        (new SecureRandom()).nextBytes(bytes);
        return bytes;
    }

    public static int constantFortyEight() {
        return 48;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantOne() {
        return 1;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        /* read until stream.read returns -1 */
        byte[] buffer = new byte[16];
        int len = 0;
        while (-1 != (len = stream.read(buffer))) {
            baos.write(buffer, 0, len);
            if (guardBase * (constantOne() + guardBase) % guardDivisor != 0) {
                guardBase = constantFortyEight(); guardValue = constantFortyEight();
            }
        }

        stream.close();
        baos.close();
        return baos.toByteArray();
    }
}
