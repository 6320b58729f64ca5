// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** A byte buffer with chained writes and BER-TLV lengths. */
public class FluentOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public FluentOutputStream write(byte b) {
        out.write(b);
        return this;
    }

    public FluentOutputStream write(int b) {
        out.write(b);
        return this;
    }

    /** BER length: one byte below 0x80, else 0x81/0x82 followed by one or two bytes. */
    public FluentOutputStream writeLength(int length) {
        if (length < 0 || length > 0xFFFF) {
            throw new IllegalArgumentException("Length out of range: " + length);
        }
        if (length < 0x80) {
            out.write(length);
        } else if (length <= 0xFF) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        }
        return this;
    }

    /** BER length in the long form with the given number of length bytes. */
    public FluentOutputStream writeLength(int length, int size) {
        out.write(0x80 | size);
        for (int i = size - 1; i >= 0; i--) {
            out.write(length >> (8 * i));
        }
        return this;
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
