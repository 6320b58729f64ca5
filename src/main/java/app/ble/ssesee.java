package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
@SuppressWarnings("NonAsciiCharacters")
public final class ssesee {
    private ssesee() {
    }

    public static String bш0448шш04480448ш(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("ssesee");
    }

    public static String bшш0448ш04480448ш(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("ssesee");
    }
}
