// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/** Establishes sessions on a secure element connection: sends the selection and runs commands over the connection. */
public class SeosConnection {
    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws SessionException {
        final ApduResult selected;
        try {
            selected = connection.send(parameters.selection().command());
        } catch (IOException e) {
            throw new SeosException("Selection failed", e);
        }
        if (!StatusWord.SUCCESS.equals(selected.statusWord())) {
            throw new SessionException("Selection refused: " + selected.statusWord());
        }
        return new Session() {
            private boolean open = true;

            @Override
            public CommandResult execute(Command command) {
                if (!open) {
                    throw new IllegalStateException("Session is closed");
                }
                try {
                    return command.toResult(connection.send(command.toApdu()));
                } catch (IOException e) {
                    throw new SeosException("Command failed", e);
                }
            }

            @Override
            public SelectionResult selectionResult() {
                return new SelectionResult(selected.getData());
            }

            @Override
            public void close() {
                open = false;
            }
        };
    }
}
