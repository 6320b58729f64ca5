// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.crypto;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** An AES key. */
public class SymmetricKey {
    private final byte[] key;

    public SymmetricKey(byte[] key) {
        this.key = key.clone();
    }

    public byte[] getEncoded() {
        return key.clone();
    }

    /** AES-CMAC of the data under this key (16 bytes). */
    public byte[] cmac(byte[] data) {
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
