// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** A command from the server for the key store, read from JSON: the APDUs to run (hex) or a poll interval. */
public class SeosCommand {
    private String commandId;
    private SeosCommandType seosCommandType;
    private long pollIntervalMillis;
    private List<String> snmpApdus;

    public String getCommandId() {
        return commandId;
    }

    public SeosCommandType getSeosCommandType() {
        return seosCommandType;
    }

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }

    public List<String> getSnmpApdus() {
        return snmpApdus;
    }
}
