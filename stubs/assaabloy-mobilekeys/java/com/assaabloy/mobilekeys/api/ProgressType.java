// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/** The stage of a server-driven operation, reported to the caller as its progress. */
public enum ProgressType {
    POLLING,
    ISSUING,
    REVOKING,
    UPDATING,
    UNINSTALLING,
    PROCESSING;

    public static ProgressType fromCommandType(SeosCommandType type) {
        if (type == null) {
            return PROCESSING;
        }
        switch (type) {
            case POLL:
                return POLLING;
            case ISSUE:
                return ISSUING;
            case REVOKE:
                return REVOKING;
            case UPDATE:
                return UPDATING;
            case UNINSTALL:
                return UNINSTALLING;
            default:
                return PROCESSING;
        }
    }
}
