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
    CLOSED;

    /** Whether the session has ended: the GATT client ignores what its connection reports after. */
    public boolean isFinal() {
        return this == DISCONNECTED || this == CLOSED;
    }

    /** Whether a link lost in this state is connected again: it was still being set up, nothing exchanged yet. */
    public boolean canReconnect() {
        switch (this) {
            case CONNECTING:
            case CONNECTED:
            case DISCOVERING:
            case DISCOVERED:
            case MTU_UPDATED:
            case SUBSCRIBING:
                return true;
            default:
                return false;
        }
    }
}
