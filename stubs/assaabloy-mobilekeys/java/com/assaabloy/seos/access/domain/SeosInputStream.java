// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/** Reads BER-TLV objects one after another from a byte array. */
public class SeosInputStream {
    private final ByteArrayInputStream in;

    public SeosInputStream(byte[] bytes) {
        this.in = new ByteArrayInputStream(bytes);
    }

    /** The next object, or null at the end of the data. */
    public SeosObject readObject() throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        int tag = first;
        if ((first & 0x1F) == 0x1F) {
            tag = (first << 8) | readByte();
        }
        int length = readByte();
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3) {
                throw new IOException("Length of " + count + " bytes not supported");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | readByte();
            }
        } else if (length == 0x80) {
            throw new IOException("Indefinite length not supported");
        }
        byte[] data = new byte[length];
        if (in.read(data, 0, length) != length) {
            throw new EOFException("Object of " + length + " bytes is cut short");
        }
        return tag == Oid.TAG ? new Oid(data) : new SeosObject(new SeosTag(tag), data);
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("Data ends inside an object header");
        }
        return b;
    }
}
