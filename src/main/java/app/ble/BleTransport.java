package app.ble;

/** The queue of frames waiting to be written to the reader. */
public interface BleTransport {
    boolean isIdle();

    boolean isReady();

    /** Splits the bytes into frames with the fragmenter and queues them. */
    void writeFrame(byte[] bytes, ApduFragmenter fragmenter);

    Frame nextFrame();

    void reset();
}
