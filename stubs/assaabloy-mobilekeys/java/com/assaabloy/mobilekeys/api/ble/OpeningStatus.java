// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** How an opening of a reader ended. */
public enum OpeningStatus {
    SUCCESS,
    TIMED_OUT,
    READER_FAILURE
}
