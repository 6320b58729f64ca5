/*
 * Round-trips data through EaxCipherUtil with a random 16-byte key and 12-byte nonce. A changed
 * ciphertext, key or nonce must each make decrypt throw an ApiException that carries
 * DATA_STORAGE_DECRYPTION_FAILED.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class EaxCipherUtilTest {
    /**
     * Field initializers run once per test instance, so each test gets a fresh key and nonce.
     */
    private final byte[] key = EaxCipherUtil.randomBytes(16);
    private final byte[] nonce = EaxCipherUtil.randomBytes(12);

    @Test
    public void encryptThenDecryptGivesThePlainTextBack() {
        byte[] plain = "session record 42".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = EaxCipherUtil.encrypt(plain, key, nonce);

        assertEquals(plain.length + 16, sealed.length); // 128-bit tag appended
        // The leading bytes of the output must differ from the plain text, so the data is not
        // simply copied and followed by a tag.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
        assertArrayEquals(plain, EaxCipherUtil.decrypt(sealed, key, nonce));
    }

    @Test
    public void tamperedDataWrongKeyOrWrongNonceIsRefused() {
        byte[] sealed = EaxCipherUtil.encrypt(new byte[]{1, 2, 3, 4}, key, nonce);
        byte[] tampered = sealed.clone();
        // Flipping the lowest bit of the first byte changes the ciphertext but leaves its length
        // unchanged.
        tampered[0] ^= 1;
        byte[] otherKey = key.clone();
        otherKey[15] ^= 1;

        assertDecryptionFails(tampered, key, nonce);
        assertDecryptionFails(sealed, otherKey, nonce);
        assertDecryptionFails(sealed, key, EaxCipherUtil.randomBytes(12));
    }

    /**
     * Passes only if decrypt throws ApiException with that code; a normal return fails the test,
     * and any other exception surfaces as a test error.
     */
    private static void assertDecryptionFails(byte[] data, byte[] key, byte[] nonce) {
        try {
            EaxCipherUtil.decrypt(data, key, nonce);
            fail("authentication should fail");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        }
    }
}
