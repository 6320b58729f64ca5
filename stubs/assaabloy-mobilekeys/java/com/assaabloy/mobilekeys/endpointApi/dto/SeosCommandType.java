// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum SeosCommandType {
    POLL,
    ISSUE,
    REVOKE,
    UPDATE,
    UNINSTALL
}
