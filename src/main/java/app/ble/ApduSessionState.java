package app.ble;

/**
 * Data held for APDU sessions.
 */
public interface ApduSessionState {
    /**
     * Reset all data.
     */
    void reset();

    /**
     * Set all data to the given nested byte array.
     *
     * @param data the data to replace the current contents.
     * @return true if setting data was successful, otherwise false.
     */
    boolean setData(final byte[][] data);

    /**
     * Get the data held by the implementation.
     *
     * @return the current data.
     */
    ByteArrayPair getData();
}
