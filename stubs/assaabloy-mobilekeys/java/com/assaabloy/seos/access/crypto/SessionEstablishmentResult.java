// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.crypto;

/** What establishing a secure session produced: the algorithm in use, the derived keys and the send sequence counter. */
public class SessionEstablishmentResult {
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final KeyDerivationResult derivationResult;
    private final byte[] sendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm) {
        this(encryptionAlgorithm, null, new byte[0]);
    }

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm, KeyDerivationResult derivationResult, byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.derivationResult = derivationResult;
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public KeyDerivationResult derivationResult() {
        return derivationResult;
    }

    public byte[] sendSequenceCounter() {
        return sendSequenceCounter.clone();
    }
}
