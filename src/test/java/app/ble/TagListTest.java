/*
 * Checks how TagList reads TLV bytes and encodes them with and without the MAC tag. It also covers
 * BER long-form lengths for values over 127 bytes and the errors for truncated input and unknown
 * tag bytes.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.util.SeosException;
import org.junit.Test;

public class TagListTest {

    @Test
    public void tagListIsReadFromTlvBytesAndWrittenBack() {
        // cryptogram 85 03 010203, MAC 8E 02 AABB, unknown tag 53 01 FF, status word 99 02 9000
        byte[] bytes = HexUtils.toBytes("8503010203" + "8E02AABB" + "5301FF" + "99029000");

        TagList list = TagList.fromBytes(bytes);

        assertArrayEquals(new byte[]{1, 2, 3}, list.findTag(TagList.TagType.CRYPTOGRAM).getData());
        assertArrayEquals(HexUtils.toBytes("9000"), list.findTag(TagList.TagType.STATUS_WORD).getData());
        assertNull(list.findTag(TagList.TagType.ALGORITHM_INFO));
        // the unknown tag is skipped
        assertEquals("850301020399029000", HexUtils.toHex(list.encodeWithoutMac()));
        // encodeWithoutMac keeps the cryptogram and status word in the order they were read and
        // leaves out the 8E MAC; encode puts the MAC back between them.
        assertEquals("85030102038E02AABB99029000", HexUtils.toHex(list.encode()));
    }

    @Test
    public void builtListEncodesLongValuesWithBerLengths() {
        // An empty LENGTH_EXPECTED tag encodes as tag 97 with length 00.
        TagList list = new TagList(ApduBlock.ofEmpty(TagList.TagType.LENGTH_EXPECTED));
        list.appendTag(ApduBlock.of(TagList.TagType.CRYPTOGRAM, new byte[200]));

        byte[] encoded = list.encode();

        // 200 is over 127, so its length takes the long form: 81 says that one length byte
        // follows, and C8 is 200.
        assertEquals("9700" + "8581C8", HexUtils.toHex(java.util.Arrays.copyOf(encoded, 5)));
        // Reading the encoded bytes back must recover all 200 value bytes.
        assertEquals(200, TagList.fromBytes(encoded).findTag(TagList.TagType.CRYPTOGRAM).getData().length);
        assertEquals(TagList.TagType.MAC, TagList.TagType.fromTag((byte) 0x8E));
    }

    @Test
    public void truncatedDataAndUnknownTagTypesAreRefused() {
        try {
            // Tag 85 declares five value bytes, but only one follows.
            TagList.fromBytes(HexUtils.toBytes("850501"));
            fail("truncated value must be refused");
        } catch (SeosException e) {
            // The message ends with the input written as upper-case hex.
            assertEquals("Failed to read tag list from stream, data: 850501", e.getMessage());
        }
        try {
            TagList.TagType.fromTag((byte) 0x53);
            fail("unknown tag type");
        } catch (EnumConstantNotPresentException expected) {
        }
    }
}
