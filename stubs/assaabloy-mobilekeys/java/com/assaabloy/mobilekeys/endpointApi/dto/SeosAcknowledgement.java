// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** The answer to a SeosCommand (serialized to JSON): its status and the response APDUs (hex). */
public class SeosAcknowledgement {
    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public SeosAcknowledgement withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }

    public SeosAcknowledgement withResponseApdus(List<String> responseApdus) {
        this.responseApdus = responseApdus;
        return this;
    }

    public void setCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
    }

    public CommandStatus getCommandStatus() {
        return commandStatus;
    }

    public List<String> getResponseApdus() {
        return responseApdus;
    }
}
