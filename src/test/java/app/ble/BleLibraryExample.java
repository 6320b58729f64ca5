package app.ble;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A caller of app.ble's pure-logic calls (no Android, no hidden strings): seals a record with EAX,
 * sends an APDU over BLE-sized frames and reassembles it, and reads a TLV tag list.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=app.ble.BleLibraryExample -Dexec.classpathScope=test
 */
public final class BleLibraryExample {
    private BleLibraryExample() {
    }

    public static void main(String[] args) {
        // EAX: AES key and nonce, 16-byte tag appended
        byte[] key = EaxCipherUtil.randomBytes(16);
        byte[] nonce = EaxCipherUtil.randomBytes(12);
        byte[] sealed = EaxCipherUtil.encrypt("member 1042".getBytes(StandardCharsets.UTF_8), key, nonce);
        System.out.println("opened: " + new String(EaxCipherUtil.decrypt(sealed, key, nonce), StandardCharsets.UTF_8));

        // fragmenting for the negotiated MTU, and reassembly on the other side
        ApduFragmenter fragmenter = new ApduFragmenter();
        fragmenter.setMtu(23);
        byte[] apdu = HexUtils.toBytes("00A4040007A0000004400001" + "00112233445566778899AABBCCDDEEFF00112233");
        List<Frame> frames = fragmenter.fragment(apdu);
        FrameAssembler assembler = new FrameAssembler();
        for (Frame frame : frames) {
            assembler.addFrame(fragmenter.parseFrame(frame.toBytes()));
        }
        System.out.println(frames.size() + " frames, reassembled: " + HexUtils.toHex(assembler.nextPayload()));

        // TLV tag list of a secure-messaging response
        TagList tags = TagList.fromBytes(HexUtils.toBytes("8503010203" + "99029000" + "8E02AABB"));
        System.out.println("tags " + tags + ", without MAC: " + HexUtils.toHex(tags.encodeWithoutMac()));
    }
}
