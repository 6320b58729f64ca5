package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class NameDecoder {
    private NameDecoder() {
    }

    public static String decode(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }

    public static String decode(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }

    public static String decodeThreeKey(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }

    public static String decodeTwoKey(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }

    public static String decodeWide(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }

    public static String decodeWithOffset(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("NameDecoder");
    }
}
