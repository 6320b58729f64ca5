// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.crypto;

/** An algorithm the endpoint supports, known by its numeric id. */
public final class EncryptionAlgorithm {
    private final int algorithmId;

    public EncryptionAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public int algorithmId() {
        return algorithmId;
    }
}
