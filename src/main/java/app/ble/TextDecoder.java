package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decodeString(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("TextDecoder");
    }

    public static String decodeStringAlt(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("TextDecoder");
    }
}
