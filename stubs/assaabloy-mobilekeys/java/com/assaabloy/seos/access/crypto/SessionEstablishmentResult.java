// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.crypto;

/** What establishing a secure session produced: the algorithm in use. */
public class SessionEstablishmentResult {
    private final EncryptionAlgorithm encryptionAlgorithm;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }
}
