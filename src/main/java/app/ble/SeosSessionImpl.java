package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.SelectionResult;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;

/**
 * A session on the secure element that also owns the connection opened for it: closing the session closes the
 * connection, so the next caller waiting for it can open it.
 */
public class SeosSessionImpl implements Session {
    private final SecureElementConnection connection;
    private final Session session;

    public SeosSessionImpl(SecureElementConnection connection, Session session) {
        this.connection = connection;
        this.session = session;
    }

    @Override
    public CommandResult execute(Command command) {
        return session.execute(command);
    }

    @Override
    public SelectionResult selectionResult() {
        return session.selectionResult();
    }

    @Override
    public void close() {
        session.close();
        if (connection.isConnectionOpen()) {
            connection.close();
        }
    }
}
