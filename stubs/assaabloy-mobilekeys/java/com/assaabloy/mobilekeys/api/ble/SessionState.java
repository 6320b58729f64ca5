// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** The state of a BLE session with a reader, from opening to closing. */
public enum SessionState {
    CONNECTING,
    CONNECTED,
    DISCOVERING,
    DISCOVERED,
    MTU_UPDATED,
    SUBSCRIBING,
    SUBSCRIBED,
    UNSUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    TIMEOUT,
    DISCONNECTING,
    DISCONNECTED,
    CLOSED
}
