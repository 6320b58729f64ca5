/*
 * Maps code points 0x800 through 0xFFFF to offsets from 0x800 and wraps any int back into that
 * span using a floor modulus over its 0xF800 values.
 */
package app.ble;

public final class Utf16Range extends CodePointMapper {

    private static final int RANGE_START = 0x0800;
    private static final int RANGE_END = 0x10000;
    private static final int RANGE_MASK = RANGE_END - RANGE_START;

    @Override
    public boolean isInRange(final int codePoint) {
        return codePoint >= RANGE_START && codePoint < RANGE_END;
    }

    @Override
    public int toOffset(final int codePoint) {
        return codePoint - RANGE_START;
    }

    @Override
    public int wrapIndex(final int index) {
        // For example, -1 gives 0xF7FF and then 0xFFFF, while 0xF800 wraps to 0x800.
        return floorMod(index, RANGE_MASK) + RANGE_START;
    }

    @Override
    public int getRangeSize() {
        return RANGE_MASK;
    }

    private static int floorMod(final int x, final int y) {
        // Java's % keeps the sign of x, so a negative remainder is shifted up by y.
        final int mod = x % y;
        return ((mod < 0) ? (mod + y) : mod);
    }

}
