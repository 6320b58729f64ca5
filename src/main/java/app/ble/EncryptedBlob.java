package app.ble;

import android.util.Base64;

/**
 * Encrypted data as it is stored: the cipher text, the IV (or nonce) and the key alias. In preferences the
 * two byte parts are kept as Base64 text, in the legacy form (wrapped lines) or the current one (one line).
 */
public class EncryptedBlob {

    public enum Encoding {
        LEGACY(Base64.DEFAULT),
        CURRENT(Base64.NO_WRAP);

        private final int flags;

        Encoding(int flags) {
            this.flags = flags;
        }

        String encode(byte[] bytes) {
            return bytes == null ? null : Base64.encodeToString(bytes, flags);
        }

        byte[] decode(String text) {
            return text == null ? null : Base64.decode(text, flags);
        }
    }

    /** The encoding used where none is named. */
    public static final class Defaults {
        public static final Encoding value = Encoding.CURRENT;

        private Defaults() {
        }
    }

    private final byte[] cipherText;
    private final byte[] iv;
    private final String alias;

    public EncryptedBlob(byte[] cipherText, byte[] iv, String alias) {
        this.cipherText = cipherText;
        this.iv = iv;
        this.alias = alias;
    }

    public EncryptedBlob(String cipherText, Encoding cipherTextEncoding, String iv, Encoding ivEncoding, String alias) {
        this(cipherTextEncoding.decode(cipherText), ivEncoding.decode(iv), alias);
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }

    /** The cipher text as stored text. */
    public String firstPart(Encoding encoding) {
        return encoding.encode(cipherText);
    }

    /** The IV as stored text. */
    public String secondPart(Encoding encoding) {
        return encoding.encode(iv);
    }

    public String getFirstPart() {
        return firstPart(Defaults.value);
    }

    public String getSecondPart() {
        return secondPart(Defaults.value);
    }
}
