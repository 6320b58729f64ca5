/*
 * Keeps an ordered list of ApduBlock tag entries and converts it to and from bytes. fromBytes
 * hands the input to parseTags, which reads SeosObjects until the stream returns null. It keeps
 * only objects whose tag byte matches a TagType. Entries stay in insertion order, so encode writes
 * that order back and encodeWithoutMac writes the same order minus the MAC entries. appendTag can
 * add entries after construction.
 */
package app.ble;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TagList {
    /**
     * The constructor copies the given elements into this list, so later changes to the caller's
     * list do not affect it.
     */
    private final List<ApduBlock> tags = new ArrayList<>();

    public TagList(List<ApduBlock> list) {
        this.tags.addAll(list);
    }

    public TagList(ApduBlock... apduBlockArr) {
        this(Arrays.asList(apduBlockArr));
    }

    /**
     * Known tags keyed by a single byte. For example, fromTag((byte) 0x8E) walks values() and
     * returns MAC, while a byte not listed throws EnumConstantNotPresentException carrying its hex
     * text.
     */
    public enum TagType {
        CRYPTOGRAM((byte) -123),
        LENGTH_EXPECTED((byte) -105),
        MAC((byte) -114),
        STATUS_WORD((byte) -103),
        ALGORITHM_INFO((byte) -51);
        
        private final byte tagByte;

        private TagType(byte b) {
            this.tagByte = b;
        }

        public final byte getTagByte() {
            return this.tagByte;
        }

        public static TagType fromName(String str) {
            return Enum.valueOf(TagType.class, str);
        }

        public static TagType fromTag(byte b) {
            for (TagType tagType : values()) {
                if (tagType.tagByte == b) {
                    return tagType;
                }
            }
            throw new EnumConstantNotPresentException(TagType.class, HexUtils.toHex(b));
        }
    }

    /**
     * The object's tag is narrowed to a byte before lookup. When fromTag throws for an unknown
     * byte, the catch drops just that entry and parsing goes on with the next object.
     */
    private static void addTag(List<ApduBlock> list, SeosObject seosObject) {
        try {
            list.add(new ApduBlock(TagType.fromTag((byte) seosObject.seosTag().tag()), seosObject.seosData()));
        } catch (EnumConstantNotPresentException unused) {
            // tags without a known type are skipped
        }
    }

    private static List<ApduBlock> parseTags(byte[] bArr) {
        ArrayList<ApduBlock> arrayList = new ArrayList<>();
        SeosInputStream seosInputStream = new SeosInputStream(bArr);
        while (true) {
            try {
                SeosObject readObject = seosInputStream.readObject();
                if (readObject == null) {
                    return arrayList;
                }
                addTag(arrayList, readObject);
            } catch (IOException e) {
                // Any IOException aborts the whole parse, and the exception message includes the
                // full input as hex.
                throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(bArr), e);
            }
        }
    }

    public static TagList fromBytes(byte[] bArr) {
        return new TagList(parseTags(bArr));
    }

    public byte[] encodeWithoutMac() {
        FluentOutputStream fluentOutputStream = new FluentOutputStream();
        for (ApduBlock apduBlock : this.tags) {
            if (apduBlock.getKeyInfo() != TagType.MAC) {
                fluentOutputStream.write(apduBlock.toBytes());
            }
        }
        return fluentOutputStream.toByteArray();
    }

    /**
     * Returns the first block of that type, or null when none is present, so callers must check
     * for null.
     */
    public ApduBlock findTag(TagType tagType) {
        for (ApduBlock apduBlock : this.tags) {
            if (apduBlock.getKeyInfo() == tagType) {
                return apduBlock;
            }
        }
        return null;
    }

    public byte[] encode() {
        FluentOutputStream fluentOutputStream = new FluentOutputStream();
        for (ApduBlock bytes : this.tags) {
            fluentOutputStream.write(bytes.toBytes());
        }
        return fluentOutputStream.toByteArray();
    }

    public void appendTag(ApduBlock apduBlock) {
        this.tags.add(apduBlock);
    }

    @Override
    public String toString() {
        // Wraps the entries in braces with comma-space separators, giving {A, B} for two entries
        // and {} for an empty list.
        StringBuilder sb = new StringBuilder("{");
        Iterator<ApduBlock> it = this.tags.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
