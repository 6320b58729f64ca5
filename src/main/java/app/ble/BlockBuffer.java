/*
 * A BaseAesCipher whose reset does nothing and whose getKey returns a newly allocated 16-byte
 * array on each call.
 */
package app.ble;

public class BlockBuffer extends BaseAesCipher {

    @Override
    public void reset() {}

    @Override
    public byte[] getKey() {
        int value = guardValue;
        // Initially (1 + 27) * 27 % 2 = 0, which equals guardExpected's default, so this branch is
        // skipped.
        if ((guardOffset + value) * value % guardModulus != guardExpected) {
            guardValue = seed88();
            guardExpected = 26;
        }
        return new byte[16];
    }

    // Guard state; the checks never change what the methods return.
    public static int guardOffset = 1;

    public static int guardValue = 27;

    public static int guardExpected;

    public static int guardModulus = 2;
    public static int seed88() { return 88;}
}
