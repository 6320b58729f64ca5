/*
 * Derives a header and a key from a key pair's MAC key. It concatenates CMAC outputs over
 * counter-numbered blocks until at least 22 bytes exist, then splits those bytes.
 */
package app.ble;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.ByteUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

public class ScpKeyDerivation {

    private static final byte[] context = HexUtils.toBytes("");

    /**
     * Serves as both the loop bound and the end of the split: bytes 0 to 5 go into the header, and
     * bytes 6 to 21 (16 bytes) become the key.
     */
    private static final int blockLength = 22;

    public static class DerivedKeys {

        private final byte[] header;
        private final byte[] key;

        /**
         * Both arrays are copied here, and the getters return copies, so the derived material
         * cannot be changed from outside.
         */
        public DerivedKeys(final byte[] bytes, final byte[] bytes1) {
            header = ArrayUtils.copy(bytes);
            key    = ArrayUtils.copy(bytes1);
        }

        public byte[] getKey() {
            return ArrayUtils.copy(key);
        }

        public byte[] getHeader() {
            return ArrayUtils.copy(header);
        }
    }

    private ScpKeyDerivation() {

    }

    public static DerivedKeys deriveKeys(final SymmetricKeyPair keyPair, short diversifier) {

        int i = 1;
        final FluentOutputStream derivation = new FluentOutputStream();
        // Each round CMACs the diversifier, the context bytes, 176 as two bytes and the counter
        // byte i, starting at 1. If cmac returns 16 bytes, two rounds yield 32 bytes, of which
        // only the first 22 are used.
        while(derivation.size() < blockLength) {
            final byte[] block = new FluentOutputStream()
                    .write(ByteUtils.shortToByteArray(diversifier))
                    .write(context)
                    .write(ByteUtils.shortToByteArray((short) 176))
                    .write((byte) i).toByteArray();
            derivation.write(keyPair.macKey().cmac(block));
            i++;
        }

        final byte[] derived = derivation.toByteArray();
        // The header holds the diversifier's two bytes followed by the first 6 derived bytes, for
        // 8 bytes in all.
        final byte[] header  = new FluentOutputStream()
                .write(ByteUtils.shortToByteArray(diversifier))
                .write(Arrays.copyOfRange(derived, 0, 6))
                .toByteArray();
        final byte[] key     = Arrays.copyOfRange(derived, 6, blockLength);
        return new DerivedKeys(header, key);
    }
}
