// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** An ADF's OTP counter: its value bytes, unsigned big-endian. */
public class OtpCounter {
    private final long counter;

    public OtpCounter(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        this.counter = value;
    }

    public long counter() {
        return counter;
    }
}
