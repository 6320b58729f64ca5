// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** What the applet answered to the selection a session started with. */
public class SelectionResult {
    private final byte[] data;

    public SelectionResult(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] data() {
        return data.clone();
    }
}
