/*
 * Holds one tag with a private copy of its value bytes and serializes them as a tag-length-value
 * block: the tag byte, then the length written by FluentOutputStream.writeLength, then the data.
 */
package app.ble;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

public class ApduBlock {

    private final TagList.TagType keyInfo;
    private final byte[] data;

    public ApduBlock(final TagList.TagType tag, final byte[] data) {
        this.keyInfo = tag;
        // The array is copied so that later changes to the caller's array cannot alter this block.
        this.data     = ArrayUtils.copy(data);
    }

    public static ApduBlock of(final TagList.TagType tag, final byte[] data) {
        return new ApduBlock(tag, data);
    }

    public static ApduBlock ofEmpty(final TagList.TagType tag) {
        return new ApduBlock(tag, new byte[0]);
    }

    public byte[] toBytes() {
        return new FluentOutputStream()
                .write(keyInfo.getTagByte())
                .writeLength(data.length)
                .write(data)
                .toByteArray();
    }

    public TagList.TagType getKeyInfo() {
        return keyInfo;
    }

    /**
     * Rebuilds the whole serialization on each call, so the count includes the tag and length
     * bytes; a 3-byte value gives 3 plus those header bytes.
     */
    public int size() {
        return toBytes().length;
    }

    /**
     * Returns a copy, so callers cannot change the stored value.
     */
    public byte[] getData() {
        return ArrayUtils.copy(data);
    }

    @Override
    public String toString() {
        return keyInfo.name() + " " + HexUtils.toHex(data);
    }
}
