// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** The endpoint parameters object of the applet, as read (its content is not read further here). */
public class EndpointParameters extends SeosObject {
    public static final int TAG = 0xDF10;

    public EndpointParameters(byte[] data) {
        super(new SeosTag(TAG), data);
    }
}
