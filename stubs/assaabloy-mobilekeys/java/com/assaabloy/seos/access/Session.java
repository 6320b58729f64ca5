// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;

/** An established session with the applet that commands are run in. */
public interface Session {
    CommandResult execute(Command command);

    /** What the applet answered to the session's selection. */
    SelectionResult selectionResult();

    void close();
}
