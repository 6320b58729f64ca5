// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

import java.io.IOException;

/**
 * Establishes sessions with the key applet over a secure-element connection. The session protocol
 * (mutual authentication on the secure element) is not written here: establishing refuses.
 */
public class SeosConnection {
    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public SessionEstablishmentResult establishSession(SessionParameters parameters) throws SessionException, IOException {
        throw new SessionException("session establishment is not available here");
    }
}
