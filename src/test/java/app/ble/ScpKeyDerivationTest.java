/*
 * Checks ScpKeyDerivation.deriveKeys against an independent AES-CMAC computed with BouncyCastle
 * under the pair's MAC key. The header must be the diversifier followed by six MAC bytes, and the
 * key must be sixteen bytes taken across two counted MAC outputs.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import java.util.Arrays;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

public class ScpKeyDerivationTest {
    private static final byte[] MAC_KEY = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private final SymmetricKeyPair keys = new SymmetricKeyPair(new SymmetricKey(new byte[16]), new SymmetricKey(MAC_KEY));

    /**
     * Computes the AES-CMAC of one block under MAC_KEY; the result is a single 16-byte AES block.
     */
    private static byte[] cmac(byte[] block) {
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(MAC_KEY));
        mac.update(block, 0, block.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    @Test
    public void derivesHeaderAndKeyFromCountedCmacBlocks() {
        ScpKeyDerivation.DerivedKeys derived = ScpKeyDerivation.deriveKeys(keys, (short) 0x1234);

        // blocks: diversifier | 00B0 | counter, MACed with the pair's MAC key, then cut 6 + 16
        byte[] first = cmac(new byte[]{0x12, 0x34, 0x00, (byte) 0xB0, 1});
        byte[] second = cmac(new byte[]{0x12, 0x34, 0x00, (byte) 0xB0, 2});
        // copyOf pads the first MAC to 32 bytes with zeros, and the second MAC then fills bytes 16
        // to 31.
        byte[] both = Arrays.copyOf(first, 32);
        System.arraycopy(second, 0, both, 16, 16);

        // The header is 8 bytes: the diversifier 0x1234 in big-endian order, then the first 6
        // bytes of the first MAC.
        assertArrayEquals(new byte[]{0x12, 0x34, first[0], first[1], first[2], first[3], first[4], first[5]},
                derived.getHeader());
        // The expected key is bytes 6 to 21 of the joined MACs, which are the last 10 bytes of the
        // first MAC and the first 6 bytes of the second.
        assertArrayEquals(Arrays.copyOfRange(both, 6, 22), derived.getKey());
    }

    @Test
    public void anotherDiversifierGivesAnotherKey() {
        byte[] a = ScpKeyDerivation.deriveKeys(keys, (short) 1).getKey();
        byte[] b = ScpKeyDerivation.deriveKeys(keys, (short) 2).getKey();
        assertEquals(16, a.length);
        assertFalse(Arrays.equals(a, b));
        // The same pair and diversifier must give the same key again.
        assertArrayEquals(a, ScpKeyDerivation.deriveKeys(keys, (short) 1).getKey());
    }
}
