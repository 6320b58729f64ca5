// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** A data object read from the applet under its tag. */
public class DataObject extends SeosObject {
    public DataObject(int tag, byte[] data) {
        super(new SeosTag(tag), data);
    }
}
