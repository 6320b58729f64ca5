// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.StatusWord;

public class SecureElementException extends RuntimeException {
    private final StatusWord statusWord;

    public SecureElementException(String message) {
        this(message, (StatusWord) null);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = null;
    }

    public SecureElementException(String message, StatusWord statusWord) {
        super(message);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
