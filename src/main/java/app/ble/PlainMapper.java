/*
 * Maps the one-byte code points 0x01 to 0x7F onto offsets 0 to 126 and back.
 */
package app.ble;

/** Code points written in one byte: 0x01 to 0x7F. */
public final class PlainMapper extends CodePointMapper {
    private static final int RANGE_START = 0x01;
    private static final int RANGE_END = 0x80;
    private static final int RANGE_SIZE = RANGE_END - RANGE_START;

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
        // With the size 127, an index of 127 wraps to 0x01 and -1 wraps to 0x7F.
        return Math.floorMod(index, RANGE_SIZE) + RANGE_START;
    }

    @Override
    public int getRangeSize() {
        return RANGE_SIZE;
    }
}
