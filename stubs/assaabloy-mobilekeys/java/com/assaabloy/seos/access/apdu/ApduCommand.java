// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.apdu;

/** A command APDU: header bytes and data. */
public class ApduCommand {
    private final byte[] header;
    private final byte[] data;

    public ApduCommand(byte[] header, byte[] data) {
        this.header = header.clone();
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getHeader() {
        return header.clone();
    }

    public byte[] getData() {
        return data.clone();
    }
}
