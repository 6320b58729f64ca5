/*
 * Declares a single source for the current time in milliseconds.
 */
package app.ble;

public interface Clock {
    long currentTimeMillis();
}
