package app.ble;

public class MessageFormatter {

    private MessageFormatter() {}

    public static String formatPair(String key, String value) {
        return String.format(StringDecoder.decodeKeyed("", '\u00ef', '\u0016', '\u0003'), key, value);
    }

    public static String formatTriple(String key, String value, String value2) {
        return String.format(StringDecoder.decode("", 'w', '\u0003'), key, value, value2);
    }

    public static String formatLabel(String label, String value) {
        return String.format(StringDecoder.decode("", 'Y', '\u0005'), label, value);
    }

    public static String formatRecord(String name, String separator, String value) {
        return String.format(StringDecoder.decode("", '\r', '\u0004'), name, separator, value);
    }

    public static String formatTag(String name, String separator, String value) {
        return String.format(StringDecoder.decode("", 'R', '\u0004'), name, separator, value);
    }

    public static String formatWithOptional(String format, String keyName, String keyValue, String separator) {
        return String.format(
                StringDecoder.decodeKeyed("", '2', '\u001e', '\0'), format, keyName,
                keyValue != null ? StringDecoder.decode("", '\u0090', '\u0002') + keyValue : "", separator);
    }

    public static String formatWithSuffix(String name, String control, String operator, String value) {
        return String.format(StringDecoder.decodeKeyed("", 'F', '\u001f', '\u0001'), name, control,
                operator != null ? StringDecoder.decode("", 'w', '\u0002') + operator : "", value);
    }
}
