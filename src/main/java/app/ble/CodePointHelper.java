package app.ble;

/**
 * Helper class for dealing with codepoints outside the basic multilingual plane
 */
public final class CodePointHelper extends CodePointMapper {

    private static final int PLANE_SIZE = 0x100000;

    // Minimum code point outside the basic multilingual plane
    private static final int MIN_SUPPLEMENTARY_CODE_POINT = 0x10000;

    // Exclusive upper bound of valid code points
    private static final int CODE_POINT_LIMIT = 0x110000;

    @Override
    public boolean isInRange(int codepoint) {
        return MIN_SUPPLEMENTARY_CODE_POINT <= codepoint
                && CODE_POINT_LIMIT > codepoint;
    }

    @Override
    public int toOffset(int codepoint) {
        assert MIN_SUPPLEMENTARY_CODE_POINT <= codepoint : "A pre-compacted codepoint should be greater than 65536";
        return codepoint - MIN_SUPPLEMENTARY_CODE_POINT;
    }

    @Override
    public int wrapIndex(int index) {
        // Wrap the index into the supplementary code point range
        int adjusted = index % PLANE_SIZE;
        if (adjusted < 0) {
            adjusted += PLANE_SIZE;
        }
        return adjusted + MIN_SUPPLEMENTARY_CODE_POINT;
    }

    @Override
    public int getRangeSize() {
        return PLANE_SIZE;
    }

}
