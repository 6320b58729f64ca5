/*
 * Tests the splitting of APDUs into frames sized to the BLE MTU and their reassembly. Frames pass
 * through toBytes and parseFrame, as if sent over the link, before FrameAssembler joins them. The
 * tests cover frame types and counts at two MTUs and command frames. They also check that MTUs,
 * frames and commands that are too large are refused. Lost, stray and interrupted frames are
 * refused as well, and reset lets the assembler start over.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import org.junit.Test;

public class ApduFragmenterTest {

    /**
     * Bytes 0, 1, 2 and so on, wrapping through the byte cast, so a reordered or shifted
     * reassembly fails the array comparison.
     */
    private static byte[] apdu(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /** Sends the frames over the "air" (toBytes, parseFrame) and reassembles them. */
    private static byte[] sendAndReassemble(ApduFragmenter fragmenter, List<Frame> frames) {
        // No payload may be ready before the last frame is added, and one must be ready after it.
        FrameAssembler assembler = new FrameAssembler();
        for (Frame frame : frames) {
            assertFalse(assembler.hasPending());
            assembler.addFrame(fragmenter.parseFrame(frame.toBytes()));
        }
        assertTrue(assembler.hasPending());
        return assembler.nextPayload();
    }

    @Test
    public void longApduIsSplitToTheMtuAndReassembled() {
        ApduFragmenter fragmenter = new ApduFragmenter(); // MTU 23: 20 bytes a frame, 19 of payload
        byte[] apdu = apdu(50);

        List<Frame> frames = fragmenter.fragment(apdu);

        // 50 bytes at 19 a frame split as 19 + 19 + 12, so three frames, and the first counts the
        // 2 that follow it.
        assertEquals(3, frames.size());
        assertEquals(Frame.Type.FIRST, frames.get(0).getType());
        assertEquals(2, frames.get(0).getRemaining());
        assertEquals(Frame.Type.MIDDLE, frames.get(1).getType());
        assertEquals(Frame.Type.LAST, frames.get(2).getType());
        for (Frame frame : frames) {
            assertTrue(frame.toBytes().length <= fragmenter.getMaxLength());
        }
        assertArrayEquals(apdu, sendAndReassemble(fragmenter, frames));
    }

    @Test
    public void shortApduTravelsInOneFrameAndALargerMtuTakesMore() {
        ApduFragmenter fragmenter = new ApduFragmenter();
        // 19 bytes fill exactly one frame's payload, so the APDU goes as a single SINGLE frame.
        List<Frame> frames = fragmenter.fragment(apdu(19));
        assertEquals(1, frames.size());
        assertEquals(Frame.Type.SINGLE, frames.get(0).getType());
        assertArrayEquals(apdu(19), sendAndReassemble(fragmenter, frames));

        // The test fixes the boundary at MTU 185: 181 payload bytes still fit one frame and 182
        // need two. That is four below the MTU, as 19 is four below 23.
        fragmenter.setMtu(185);
        assertEquals(1, fragmenter.fragment(apdu(181)).size());
        assertEquals(2, fragmenter.fragment(apdu(182)).size());
    }

    @Test
    public void commandFrameCarriesTheCommandByteFirst() {
        // The command byte 0x05 comes before its data {9, 8} in the payload, and isEot is true. A
        // CommandEncoder built from that payload splits it back into byte and data.
        List<Frame> frames = new ApduFragmenter().encodeCommand(new CommandEncoder((byte) 0x05, new byte[]{9, 8}));

        assertEquals(1, frames.size());
        Frame frame = frames.get(0);
        assertEquals(Frame.Type.COMMAND, frame.getType());
        assertTrue(frame.isEot());
        assertArrayEquals(new byte[]{5, 9, 8}, frame.getPayload());
        CommandEncoder received = new CommandEncoder(frame.getPayload());
        assertEquals(5, received.getCommandByte());
        assertArrayEquals(new byte[]{9, 8}, received.getData());
    }

    @Test
    public void mtuOutsideTheBleRangeAndOversizedFramesAreRefused() {
        ApduFragmenter fragmenter = new ApduFragmenter();
        // MTUs one step outside MIN_FRAME_SIZE to MAX_FRAME_SIZE are refused, as is a raw frame
        // one byte over getMaxLength. A command byte plus 20 data bytes, more than a 20-byte frame
        // holds, is refused too.
        assertRefused(() -> fragmenter.setMtu(ApduFragmenter.MIN_FRAME_SIZE - 1));
        assertRefused(() -> fragmenter.setMtu(ApduFragmenter.MAX_FRAME_SIZE + 1));
        assertRefused(() -> fragmenter.parseFrame(apdu(fragmenter.getMaxLength() + 1)));
        assertRefused(() -> fragmenter.encodeCommand(new CommandEncoder((byte) 1, apdu(20))));
        assertEquals(20, fragmenter.getMaxLength()); // unchanged by the refused MTUs
    }

    @Test
    public void lostOrStrayFramesAreRefusedByTheAssembler() {
        ApduFragmenter fragmenter = new ApduFragmenter();
        List<Frame> frames = fragmenter.fragment(apdu(60)); // FIRST, MIDDLE, MIDDLE, LAST

        // With the second MIDDLE lost, LAST arrives early and is refused.
        FrameAssembler lostMiddle = new FrameAssembler();
        lostMiddle.addFrame(frames.get(0));
        lostMiddle.addFrame(frames.get(1));
        assertRefused(() -> lostMiddle.addFrame(frames.get(3)));

        assertRefused(() -> new FrameAssembler().addFrame(frames.get(3))); // LAST without FIRST

        // A SINGLE frame arriving while a FIRST is pending is refused. After reset drops the
        // pending part, the same kind of frame is accepted.
        FrameAssembler interrupted = new FrameAssembler();
        interrupted.addFrame(frames.get(0));
        assertRefused(() -> interrupted.addFrame(fragmenter.fragment(apdu(3)).get(0)));

        interrupted.reset();
        interrupted.addFrame(fragmenter.fragment(apdu(3)).get(0));
        assertArrayEquals(apdu(3), interrupted.nextPayload());
        // nextPayload hands out each payload once. Asking again with nothing pending throws.
        assertRefused(interrupted::nextPayload);
    }

    /**
     * Passes only if the call throws a RuntimeException. The AssertionError thrown by fail is not
     * a RuntimeException, so the catch does not swallow it.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("should be refused");
        } catch (RuntimeException expected) {
            // the messages of ApduFragmenter's refusals are hidden strings, so only the refusal is checked
        }
    }
}
