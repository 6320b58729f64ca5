// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

/** The endpoint properties reported to the server (the keys of an UpdateProperties map). */
public enum EndpointApiProperty {
    APPLICATION_ID,
    APPLICATION_VERSION,
    PUSH_ID,
    PUSH_PROVIDER,
    OS_VERSION,
    DEVICE_MANUFACTURER,
    DEVICE_MODEL,
    SIM_OPERATOR,
    BLE_CAPABILITY,
    HCE_CAPABILITY,
    NFC_CAPABILITY,
    OPEN_MOBILE_API,
    ROOT_DETECTED,
    MOBILE_SDK_VERSION,
    ACCESS_TOKEN,
    HASH_ALG,
    ENC_ALG,
    FILE_SYSTEM_SIZE,
    FILE_SYSTEM_VERSION,
    SEOS_VERSION,
    TOOLS_VERSION,
    SNMP_USERNAME,
    ENDPOINT_ID,
    SECURE_ELEMENT_TYPE,
    SECURE_ELEMENT_ISSUER_ID,
    SSD_DIVERSIFICATION_DATA
}
