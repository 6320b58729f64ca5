// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** One BER-TLV object: its tag and its value bytes. */
public class SeosObject {
    private final SeosTag tag;
    private final byte[] data;

    public SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data.clone();
    }
}
