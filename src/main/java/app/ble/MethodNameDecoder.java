package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class MethodNameDecoder {
    private MethodNameDecoder() {
    }

    public static String decode(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeA(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeB(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeMethodName(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeMethodNameAlt(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeName(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }

    public static String decodeNameAlt(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("MethodNameDecoder");
    }
}
