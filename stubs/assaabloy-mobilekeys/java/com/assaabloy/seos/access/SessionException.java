// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** A session with the key applet could not be established or used. */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
