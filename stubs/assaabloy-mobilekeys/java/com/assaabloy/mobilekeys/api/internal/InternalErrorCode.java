// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.internal;

public enum InternalErrorCode {
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    ENDPOINT_ERROR,
    INTERNAL_ERROR,
    SDK_BUSY,
    SECURE_ELEMENT_ERROR,
    SERVER_COMMUNICATION_FAILED,
    UNKNOWN_ERROR,
    UNKNOWN_INVITATION_CODE
}
