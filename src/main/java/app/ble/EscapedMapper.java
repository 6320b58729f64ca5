package app.ble;

/** Code points written in two bytes: 0x80 to 0x7FF, and 0 (which has no one-byte form here). */
public final class EscapedMapper extends CodePointMapper {
    private static final int RANGE_START = 0x80;
    private static final int RANGE_END = 0x800;
    private static final int RANGE_SIZE = RANGE_END - RANGE_START + 1;

    @Override
    public boolean isInRange(final int codePoint) {
        return codePoint == 0 || (codePoint >= RANGE_START && codePoint < RANGE_END);
    }

    /** 0 takes the last offset, the range 0x80..0x7FF the ones before it. */
    @Override
    public int toOffset(final int codePoint) {
        return codePoint == 0 ? RANGE_SIZE - 1 : codePoint - RANGE_START;
    }

    @Override
    public int wrapIndex(final int index) {
        int offset = Math.floorMod(index, RANGE_SIZE);
        return offset == RANGE_SIZE - 1 ? 0 : offset + RANGE_START;
    }

    @Override
    public int getRangeSize() {
        return RANGE_SIZE;
    }
}
