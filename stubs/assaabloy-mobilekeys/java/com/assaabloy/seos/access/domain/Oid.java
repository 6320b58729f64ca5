// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** An object identifier object (tag 0x06). */
public class Oid extends SeosObject {
    public static final int TAG = 0x06;

    public Oid(byte[] data) {
        super(new SeosTag(TAG), data);
    }
}
