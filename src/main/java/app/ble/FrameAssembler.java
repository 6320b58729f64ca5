/*
 * Rebuilds whole payloads from incoming BLE frames. addFrame takes frames in arrival order: a
 * SINGLE frame is complete at once, while FIRST opens a buffer that MIDDLE and LAST frames extend.
 * Finished payloads wait in a queue that hasPending and nextPayload drain oldest first. Because
 * state carries across calls, the frames of different messages must not interleave.
 */
package app.ble;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * Joins the frames of incoming messages (SINGLE, or FIRST, MIDDLE..., LAST) back into whole payloads.
 * Each frame must carry one fewer frame-to-come than the one before; a lost or stray frame is an error.
 */
public class FrameAssembler {
    /**
     * Finished payloads in arrival order, filled by addFrame and drained by nextPayload.
     */
    private final ArrayDeque<byte[]> complete = new ArrayDeque<>();
    /**
     * The message being joined, or null between messages; this is how a SINGLE or FIRST frame
     * detects an unfinished message.
     */
    private ByteArrayOutputStream partial;
    /**
     * The frames-to-come count the next frame must carry: a FIRST saying 2 expects 1, then 0 for
     * the LAST.
     */
    private int expectedRemaining;

    public void addFrame(Frame frame) {
        switch (frame.getType()) {
            case SINGLE:
                checkNoPartial(frame);
                complete.add(frame.getPayload());
                break;
            case FIRST:
                checkNoPartial(frame);
                partial = new ByteArrayOutputStream();
                append(frame);
                break;
            case MIDDLE:
            case LAST:
                if (partial == null) {
                    throw new IllegalStateException(frame.getType() + " frame without a FIRST frame");
                }
                // A gap in the count means a frame went missing, so the message is refused rather
                // than joined with a hole.
                if (frame.getRemaining() != expectedRemaining) {
                    throw new IllegalStateException("Frame lost: expected " + expectedRemaining
                            + " frames to come, got " + frame.getRemaining());
                }
                append(frame);
                if (frame.getType() == Frame.Type.LAST) {
                    complete.add(partial.toByteArray());
                    partial = null;
                }
                break;
            // COMMAND frames carry no message data, so they are refused here.
            default:
                throw new IllegalArgumentException("Not a data frame: " + frame.getType());
        }
    }

    private void checkNoPartial(Frame frame) {
        if (partial != null) {
            throw new IllegalStateException(frame.getType() + " frame while " + expectedRemaining
                    + " frames of the last message are still to come");
        }
    }

    private void append(Frame frame) {
        byte[] payload = frame.getPayload();
        partial.write(payload, 0, payload.length);
        // Each following frame must count one fewer, and only a LAST may say none are to come.
        expectedRemaining = frame.getRemaining() - 1;
        if (frame.getType() != Frame.Type.LAST && frame.getRemaining() == 0) {
            throw new IllegalStateException(frame.getType() + " frame with no frames to come");
        }
    }

    /** True when a whole payload is waiting. */
    public boolean hasPending() {
        return !complete.isEmpty();
    }

    /** The oldest whole payload, removed from the queue. */
    public byte[] nextPayload() {
        if (complete.isEmpty()) {
            throw new IllegalStateException("No complete payload");
        }
        return complete.poll();
    }

    /**
     * Drops queued payloads and any half-joined message, for example to start over after addFrame
     * threw.
     */
    public void reset() {
        complete.clear();
        partial = null;
        expectedRemaining = 0;
    }
}
