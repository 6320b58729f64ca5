package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class StringObfuscation {
    private StringObfuscation() {
    }

    public static String decode(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringObfuscation");
    }

    public static String decodeWithKey(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringObfuscation");
    }
}
