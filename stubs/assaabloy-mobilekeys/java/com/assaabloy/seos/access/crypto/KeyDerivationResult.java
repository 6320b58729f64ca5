// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.crypto;

/** The keys a secure session derived: encryption and MAC keys, and the key-encryption pair. */
public class KeyDerivationResult {
    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;
    private final SymmetricKey kekEncryptionKey;
    private final SymmetricKey kekMacKey;

    public KeyDerivationResult(SymmetricKey encryptionKey, SymmetricKey macKey, SymmetricKey kekEncryptionKey, SymmetricKey kekMacKey) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.kekEncryptionKey = kekEncryptionKey;
        this.kekMacKey = kekMacKey;
    }

    public SymmetricKey encryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey macKey() {
        return macKey;
    }

    public SymmetricKey kekEncryptionKey() {
        return kekEncryptionKey;
    }

    public SymmetricKey kekMacKey() {
        return kekMacKey;
    }
}
