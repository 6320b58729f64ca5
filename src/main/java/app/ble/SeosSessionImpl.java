package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

/** A session with the key applet: the connection it runs on and what establishing it agreed. */
public class SeosSessionImpl implements Session {
    private final SecureElementConnection connection;
    private final SessionEstablishmentResult establishment;

    public SeosSessionImpl(SecureElementConnection connection, SessionEstablishmentResult establishment) {
        this.connection = connection;
        this.establishment = establishment;
    }
}
