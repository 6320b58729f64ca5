// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** Whether a server command was carried out. */
public enum CommandStatus {
    OK,
    FAILED
}
