/*
 * Offers static decode entry points, each taking an encoded string and two or three char
 * arguments, in a class that cannot be instantiated. None of them reads its arguments or returns a
 * value: each throws HiddenStringUnavailableException carrying this class's name, so the error
 * shows which class was reached but not which method.
 */
package app.ble;

/**
 * Stand-in for one of app.ble's string decoders, which are missing from the sources: it decodes nothing.
 * Every call throws {@link HiddenStringUnavailableException}: the hidden strings are not available here.
 */
public final class StringDecoder {
    /**
     * Private, so the class is used only through its static methods.
     */
    private StringDecoder() {
    }

    /**
     * decode and decodeString each come in a two-char and a three-char form, and Java picks one by
     * the number of char arguments; both forms throw the same exception, so the choice never
     * changes the outcome.
     */
    public static String decode(String encoded, char first, char second) {
        // Thrown for every input, null included, since no argument is read; no throws clause is
        // declared, so the exception must be unchecked and callers are not forced to catch it.
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decode(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeA(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeB(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeCompact(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeExtended(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeKeyed(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeLong(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeShort(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeString(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeString(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeString3(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeStringAlt(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeStringKeyed(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeThreeKey(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeTwoKey(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeWide(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeWithOffset(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    public static String decodeWithThreeKeys(String encoded, char first, char second, char third) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }

    /**
     * Like every method here, this one never returns normally, so code after a call to it in the
     * same block is not reached.
     */
    public static String decodeWithTwoKeys(String encoded, char first, char second) {
        throw new HiddenStringUnavailableException("StringDecoder");
    }
}
