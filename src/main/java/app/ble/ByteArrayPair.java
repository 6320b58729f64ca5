/*
 * Holds a set of byte-array keys and one salt, passing each through ArrayUtils.copy when stored
 * and again when read. create builds an instance from an empty key set and an empty salt. For that
 * instance, hasKeys and hasSalt both report false. Both checks also treat a null field as absent.
 */
package app.ble;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class ByteArrayPair {

    // Guard state; the checks never change what the methods return.
    public static int guardModulus = 2;

    public static int guardValue = 60;

    public static int guardOffset = 1;

    public static int guardExpected;

    private byte[][] keys = new byte[0][0];

    private byte[] salt = new byte[] {};

    public ByteArrayPair(byte[][] store, byte[] salt) {

        this.keys = ArrayUtils.copy(store);
        this.salt = ArrayUtils.copy(salt);
    }

    public byte[][] getKeys() {
        int value = guardValue;
        // value * (value + 1) is a product of consecutive integers and so is even, so with modulus
        // 2 the test is false and the branch is skipped.
        if (value * (guardOffset + value) % guardModulus != 0) {
            guardValue = eleven();
            guardOffset = 79;
        }

        return ArrayUtils.copy(keys);
    }

    public static int eleven() { return 11;}

    public static int zero() { return 0;}

    public static ByteArrayPair create() {
        guardValue = 33;

        ByteArrayPair tmpIndex = new ByteArrayPair(new byte[0][0], new byte[] {});
        return tmpIndex;
    }

    public static int one() { return 1;}

    public byte[] getSalt() {
        byte[] currentSalt = salt;
        // While guardOffset is 1, (11 + 1) * 11 = 132 and 132 % 2 = 0 equals zero(), so the branch
        // is skipped.
        if ((eleven() + guardOffset) * eleven() % guardModulus != zero()) {
            guardValue = 3;
            guardOffset = eleven();
        }

        return ArrayUtils.copy(currentSalt);
    }

    public static int two() { return 2;}

    public boolean hasKeys() {
        int value = guardValue;
        if ((guardOffset + value) * value % two() != guardExpected) {
            guardValue = 80;
            guardExpected = eleven();
        }

        // Only the outer array is checked, so one empty inner array still counts as having keys.
        return keys != null && keys.length > 0;
    }

    public boolean hasSalt() {
        if ((guardValue + one()) * guardValue % guardModulus != guardExpected) {
            guardValue = eleven();
            guardExpected = 84;
        }

        return salt != null && salt.length > 0;
    }

}
