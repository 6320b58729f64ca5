// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.secureelement;

/** What an uninstall finishing later must report: the command it answers and the acknowledgement (JSON). */
public class AsynchronousUninstallParameters {
    private final String commandId;
    private final String acknowledgement;

    public AsynchronousUninstallParameters(String commandId, String acknowledgement) {
        this.commandId = commandId;
        this.acknowledgement = acknowledgement;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getAcknowledgement() {
        return acknowledgement;
    }
}
