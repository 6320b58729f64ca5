// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** The metadata object an ADF is listed with, as read. */
public class Metadata extends SeosObject {
    public Metadata(SeosTag tag, byte[] data) {
        super(tag, data);
    }
}
