// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import java.io.IOException;

/** A connection to a secure element (the store of the mobile keys) that APDUs are sent to. */
public interface SecureElementConnection {
    enum UninstallResult {
        OK,
        FAILED,
        ASYNCHRONOUS
    }

    String getName();

    boolean isConnectionOpen();

    void open();

    void close();

    boolean removeVault();

    boolean requiresSelectAid();

    ApduResult select(byte[] aid) throws IOException;

    ApduResult select(byte[] aid, boolean keepLongCommunicationChannel) throws IOException;

    ApduResult send(ApduCommand command) throws IOException;

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);
}
