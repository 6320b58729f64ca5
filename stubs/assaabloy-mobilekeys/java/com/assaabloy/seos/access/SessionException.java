// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** A session with the applet could not be established. */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
