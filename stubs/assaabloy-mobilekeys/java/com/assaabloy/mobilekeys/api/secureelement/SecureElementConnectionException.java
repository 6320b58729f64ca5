// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.secureelement;

/** The secure element could not be reached or answered with an I/O failure. */
public class SecureElementConnectionException extends SecureElementException {
    public SecureElementConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
