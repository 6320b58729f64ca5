package app.ble;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduFragmenter {

    public static final int SINGLE_FRAME_TYPE = 1;
    public static final int MIN_FRAME_SIZE = 23;
    public static final int MAX_FRAME_SIZE = 517;
    public static final int HEADER_SIZE = 3;

    private static final Logger logger = LoggerFactory.getLogger(ApduFragmenter.class);

    private int maxLength;
    private int blockSize;

    public ApduFragmenter() {
        setMtu(MIN_FRAME_SIZE);
    }


    public List<Frame> fragment(byte[] bytes) {
        final List<Frame> result = new ArrayList<>();
        final List<byte[]> chunks = splitChunks(bytes, blockSize);
        final int count = chunks.size();


        if (count == 1) {
            result.add(new Frame(Frame.Type.SINGLE, 0, bytes));
            return result;
        } else {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    result.add(new Frame(Frame.Type.FIRST, count - 1, chunks.get(i)));
                } else if (i == count - 1) {
                    result.add(new Frame(Frame.Type.LAST, 0, chunks.get(i)));
                } else {
                    result.add(new Frame(Frame.Type.MIDDLE, count - 1 - i, chunks.get(i)));
                }
            }
            return result;
        }
    }

    private List<byte[]> splitChunks(byte[] bytes, int chunkSize) {
        List<byte[]> chunks = new ArrayList<>();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        while (in.available() > 0) {
            int count = Math.min(chunkSize, in.available());
            byte[] buffer = new byte[count];
            int read = in.read(buffer, 0, count);
            if (read != count) {
                throw new IllegalStateException(StringDecoder.decode("", '\u00e8', '\u0004'));
            }
            chunks.add(buffer);
        }
        return chunks;
    }

    public Frame parseFrame(byte[] bytes) {
        if (bytes.length > maxLength) {
            throw new IllegalArgumentException(StringDecoder.decode("", 'l', '\u0003') + maxLength
                    + StringDecoder.decode("", '\u00ae', '\u0004') + bytes.length);
        } else {
            return new Frame(Frame.Type.fromCode(bytes[0]), (byte) (bytes[0] & 0x1F),
                    bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : new byte[]{});
        }
    }

    public void setMtu(int mtu) {

        if (mtu < MIN_FRAME_SIZE || mtu > MAX_FRAME_SIZE) {
            throw new IllegalArgumentException(
                    StringDecoder.decodeKeyed("", '\u00f6', '7', '\u0003') + mtu);
        }

        maxLength = mtu - HEADER_SIZE;
        blockSize = maxLength -1;
    }

    public List<Frame> encodeCommand(CommandEncoder encoder) {
        if(encoder.getData() != null && encoder.getData().length > blockSize) {
            throw new IllegalArgumentException(StringDecoder.decode("", '\u00ec', '\u0005') + blockSize
                    + StringDecoder.decode("", 'c', '\u0003') + encoder.getData().length);
        }

        return Collections.singletonList(new Frame(
                Frame.Type.COMMAND,
                SINGLE_FRAME_TYPE,
                prependByte(encoder.getData(), encoder.getCommandByte()))
        );
    }

    public int getMaxLength() {
        return maxLength;
    }

    private static byte[] prependByte(byte[] orig, byte toPrepend) {
        if (orig == null) {
            return new byte[] {toPrepend};
        } else {
            byte[] copy = new byte[orig.length + 1];

            for(int i = 0; i < orig.length + 0; ++i) {
                copy[i + 1] = orig[i];
            }

            copy[0] = toPrepend;
            return copy;
        }
    }
}
