// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** The tag of a BER-TLV object: one byte, or two when the low five bits of the first are all set. */
public class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }
}
