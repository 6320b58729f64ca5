/*
 * Wraps a byte array and builds byte sequences from fixed decoded hex parts. Three preset
 * instances and the prefix tables are built once, in text order, during static initialisation. The
 * tables can use maxLength and blockSize there because those are constant expressions. getPrefixed
 * either returns the fixed prefix-plus-length sequence or puts the prefix in front of the wrapped
 * data.
 */
package app.ble;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class SecureBytes {

    /**
     * 0x1F40 is 8000, written into prefixedLength as two bytes by shortToByteArray.
     */
    private static final short maxLength = 0x1F40;

    /**
     * 0x20 is 32, appended as two bytes to form blockSizeBytes.
     */
    private static final short blockSize = 0x20;

    // Guard state; the checks never change what the methods return.
    public static int guardValue = 71;

    public static int guardOffset = 1;

    public static int guardModulus = 2;

    public static int guardExpected;

    public static final SecureBytes PRESET_A = new SecureBytes(
            HexUtils.toBytes(StringDecoder.decodeB("", '6', '\4'))
    );

    public static final SecureBytes PRESET_B = new SecureBytes(
            HexUtils.toBytes(StringDecoder.decodeB("", '^', '\3'))
    );

    static {
        int value = guardValue;
        // 71 * 72 % 2 = 0, so this branch is skipped and guardExpected keeps its default.
        if (value * (guardOffset + value) % guardModulus != 0) {
            guardValue = 44;
            guardExpected = thirtyFour();
        }
    }

    public static final SecureBytes PRESET_C = new SecureBytes(
            HexUtils.toBytes(StringDecoder.decodeA("", 'ë', 'â', '\3'))
    );

    private static final byte[] prefix = HexUtils.toBytes(StringDecoder.decodeB("", 'Ô', '\5'));

    /**
     * This field must stay below prefix, because static fields initialise in text order and prefix
     * would still be null here otherwise. The layout is prefix, the two bytes of maxLength, then
     * one more decoded hex tail.
     */
    private static final byte[] prefixedLength = Arrays.concatenate(prefix,
            ByteUtils.shortToByteArray(maxLength),
            HexUtils.toBytes(StringDecoder.decodeA("", 'Y', '\\', '\2')));

    private static final byte[] blockSizeBytes = Arrays.concatenate(
            HexUtils.toBytes(StringDecoder.decodeB("", 'ý', '\2')),
            ByteUtils.shortToByteArray(blockSize)
    );

    private final byte[] data;

    public SecureBytes(byte[] data) {
        this.data = ArrayUtils.copy(data);
    }

    public byte[] getBlockSizeBytes() {
        // blockSizeBytes is passed through ArrayUtils.copy before it is returned.
        byte[] bytes = ArrayUtils.copy(blockSizeBytes);

        int value = guardValue;
        if ((guardOffset + value) * value % two() != zero()) {
            guardValue = thirtyFour();
            guardExpected = thirtyFour();
        }

        return bytes;
    }

    public static int thirtyFour() { return 34;}

    public static int zero() { return 0;}

    public static SecureBytes presetInstance() {
        // Returns the same static PRESET_C instance each time rather than building a new one.
        SecureBytes tmpCurrent = PRESET_C;

        int value = guardValue;
        if ((guardOffset + value) * value % guardModulus != guardExpected) {
            guardValue = thirtyFour();
            guardExpected = thirtyFour();
        }

        return tmpCurrent;
    }

    public static int two() { return 2;}

    public byte[] getPrefixed(boolean includeBlockSize) {
        guardValue = 38;

        // With includeBlockSize set, the static prefixedLength array itself is returned and the
        // wrapped data plays no part. Without it, the result is prefix followed by the bytes from
        // getData.
        if (includeBlockSize) {
            return prefixedLength;
        }

        return Arrays.concatenate(prefix, getData());
    }

    public byte[] getData() {
        int value = guardValue;
        if ((guardOffset + value) * value % two() != guardExpected) {
            guardValue = 73;
            guardExpected = thirtyFour();
        }

        return ArrayUtils.copy(data);
    }

}
