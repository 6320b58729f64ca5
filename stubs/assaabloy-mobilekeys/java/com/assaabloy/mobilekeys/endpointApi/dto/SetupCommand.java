// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** A setup command from the server, read from JSON. */
public abstract class SetupCommand {
    private String commandId;
    private SetupCommandType setupCommandType;

    public String getCommandId() {
        return commandId;
    }

    public SetupCommandType getCommandType() {
        return setupCommandType;
    }
}
