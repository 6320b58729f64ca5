// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/** A response APDU: data followed by the two status bytes. */
public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response has at least the two status bytes");
        }
        this.bytes = bytes.clone();
    }

    public byte[] getData() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public StatusWord statusWord() {
        return new StatusWord(((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF));
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
