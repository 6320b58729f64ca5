/*
 * Builds one SeosSessionHandler from fixed algorithms and randoms. A handler restored from its
 * establishSession result must decrypt both a raw encrypted payload and the cryptogram tag of a
 * wrapped APDU, and encodeResponse must refuse a response that carries a made-up 8-byte MAC.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.util.SeosException;
import org.junit.Test;

public class SecureSessionFactoryTest {
    private final SeosSessionHandler session = SecureSessionFactory.create(new EncryptionAlgorithm(9), new HashAlgorithm(6),
            new AuthRandoms(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, new byte[]{9, 8, 7, 6, 5, 4, 3, 2}, new byte[]{1}, new byte[]{2}));

    @Test
    public void sessionRestoredFromItsEstablishmentResultReadsWhatTheFirstWrapped() {
        SeosSessionHandler restored = SecureSessionFactory.fromEstablishmentResult(session.establishSession());
        // The payload is 17 bytes long, one more than a 16-byte block.
        byte[] payload = "seventeen bytes!!".getBytes();
        assertArrayEquals(payload, restored.decryptPayload(session.encryptPayload(payload)));
        // Wraps a command through the first handler; the restored handler must decrypt the
        // cryptogram tag of the result back to the payload.
        TagList wrapped = session.sendApduCommand(new ApduCommand(new byte[]{0, (byte) 0xCB, 0x3F, (byte) 0xFF}, payload), null, null);
        assertArrayEquals(payload, restored.decryptPayload(wrapped.findTag(TagList.TagType.CRYPTOGRAM).getData()));
    }

    @Test(expected = SeosException.class)
    public void responseWithAWrongMacIsRefused() {
        TagList response = new TagList(ApduBlock.of(TagList.TagType.CRYPTOGRAM, session.encryptPayload(new byte[]{1})),
                ApduBlock.of(TagList.TagType.MAC, new byte[8]));
        session.encodeResponse(response.encode());
    }
}
