/*
 * Picks one of three shared mapper singletons from a code point's bits; each mapper converts code
 * points in its own range to offsets and wraps indexes back into that range.
 */
package app.ble;

/**
 * Maps code points of one range to offsets within that range and back.
 */
public abstract class CodePointMapper {
    public static final CodePointMapper PLAIN = new PlainMapper();
    public static final CodePointMapper ESCAPED = new EscapedMapper();
    public static final CodePointMapper SURROGATE = new Utf16Range();

    public static CodePointMapper forCodePoint(final int codePoint) {
        if (codePoint == 0) {
            return ESCAPED;
        }
        // For values below 0x10000, any of these bits means 0x800 or more, as with 0x4E2D.
        if ((codePoint & 0xF800) != 0) {
            return SURROGATE;
        }
        // From here on, 0x80 through 0x7FF, such as 0x3A9, are escaped and 1 through 0x7F are
        // plain.
        if ((codePoint & 0x780) != 0) {
            return ESCAPED;
        }
        return PLAIN;
    }

    public abstract boolean isInRange(int codePoint);

    public abstract int toOffset(int codePoint);

    public abstract int wrapIndex(int codePoint);

    public abstract int getRangeSize();
}
