package app.ble;

/**
 * Thrown by the stand-ins of app.ble's string decoders (StringDecoder, NameDecoder, StringCipher, ...):
 * the library hides some of its own strings behind decoder calls, and this build has no decoder, so a
 * hidden string is not available here and the code that needs one cannot do its work.
 */
public class HiddenStringUnavailableException extends UnsupportedOperationException {
    public HiddenStringUnavailableException(String decoder) {
        super("A hidden string is not available here: " + decoder + " is a stand-in without a decoder");
    }
}
