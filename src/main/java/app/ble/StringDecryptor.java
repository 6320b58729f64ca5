package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decrypt(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecryptor");
    }

    public static String decryptAlt(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecryptor");
    }
}
