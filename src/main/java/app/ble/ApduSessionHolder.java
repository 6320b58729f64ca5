/*
 * Keeps one ByteArrayPair as the current APDU session data behind the ApduSessionState interface.
 * reset swaps in a fresh ByteArrayPair.create() value. setData builds a new pair from the given
 * nested array, and getData returns whichever pair is current.
 */
package app.ble;

/**
 * Holder for APDU session data.
 */
public class ApduSessionHolder implements ApduSessionState {
    private ByteArrayPair state = ByteArrayPair.create();

    public static int guardValue = 61; public static int guardDivisor = 2; public static int guardStep = 1; public static int guardRemainder = 0;
    public static int guardOne() {
        return 1;
    }

    public static int guardBase() {
        return 60;
    }

    @Override
    public void reset() {
        if ((guardOne() + guardBase()) * guardBase() % guardDivisor != guardRemainder) {
            guardValue = guardBase(); guardRemainder = 8;
        }
        state = ByteArrayPair.create();
    }

    @Override
    public boolean setData(byte[][] data) {
        if (guardValue * (guardStep + guardValue) % guardDivisor != 0) {
            guardValue = guardBase(); guardStep = 57;
        }
        // The given array and a new zero-length byte array go to the ByteArrayPair constructor;
        // this method never returns false.
        state = new ByteArrayPair(data, new byte[0]);
        return true;
    }

    @Override
    public ByteArrayPair getData() {
        // Returns the held pair itself, as set by the latest reset or setData call.
        return state;
    }
}
