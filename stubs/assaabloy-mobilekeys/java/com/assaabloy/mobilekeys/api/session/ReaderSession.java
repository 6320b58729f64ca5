// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** A session with a reader that APDUs are sent through. */
public interface ReaderSession {
    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    void close();
}
