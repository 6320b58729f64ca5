/*
 * Holds the four random byte arrays produced during authentication. The constructor rejects any of
 * them that is null or empty by throwing a SeosException. It copies each array when the object is
 * built and again on every getter call, so callers never share the stored arrays.
 */
package app.ble;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

public class AuthRandoms {
    private final byte[] randomIfd;
    private final byte[] randomIcc;
    private final byte[] extraRandomOne;
    private final byte[] extraRandomTwo;

    public AuthRandoms(byte[] randomIfd, byte[] randomIcc, byte[] extraRandomOne, byte[] extraRandomTwo) {
        requireNonEmpty("randomIfd", randomIfd);
        requireNonEmpty("randomIcc", randomIcc);
        requireNonEmpty("", extraRandomOne);
        requireNonEmpty("", extraRandomTwo);
        // Copies are taken only after all four checks pass, so a bad argument throws before any
        // field is assigned.
        this.randomIfd = Arrays.copyOf(randomIfd, randomIfd.length);
        this.randomIcc = Arrays.copyOf(randomIcc, randomIcc.length);
        this.extraRandomOne = Arrays.copyOf(extraRandomOne, extraRandomOne.length);
        this.extraRandomTwo = Arrays.copyOf(extraRandomTwo, extraRandomTwo.length);
    }

    /**
     * A null array and a zero-length array fail the same way, and the message is the given name
     * followed by fixed text.
     */
    private static void requireNonEmpty(String str, byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            throw new SeosException(str + " generated during authentication is empty");
        }
    }

    /**
     * Returns a fresh copy, so changing the result never alters this object.
     */
    public byte[] getRandomIcc() {
        byte[] bArr = this.randomIcc;
        return Arrays.copyOf(bArr, bArr.length);
    }

    public byte[] getExtraRandomTwo() {
        byte[] bArr = this.extraRandomTwo;
        return Arrays.copyOf(bArr, bArr.length);
    }

    public byte[] getExtraRandomOne() {
        byte[] bArr = this.extraRandomOne;
        return Arrays.copyOf(bArr, bArr.length);
    }

    public byte[] getRandomIfd() {
        byte[] bArr = this.randomIfd;
        return Arrays.copyOf(bArr, bArr.length);
    }
}
