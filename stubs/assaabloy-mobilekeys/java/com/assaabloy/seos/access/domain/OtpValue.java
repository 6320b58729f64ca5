// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

import java.math.BigInteger;

/** An ADF's one-time password: its value bytes, unsigned big-endian, shown as a decimal number. */
public class OtpValue {
    private final byte[] data;

    public OtpValue(byte[] data) {
        this.data = data.clone();
    }

    public String formatted() {
        return new BigInteger(1, data).toString();
    }
}
