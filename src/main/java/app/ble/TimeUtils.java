/*
 * Gives a millisecond reading from the monotonic nanoTime clock, which suits measuring intervals
 * but is unrelated to epoch wall-clock time.
 */
package app.ble;

public final class TimeUtils {

    public static final long currentTimeMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
