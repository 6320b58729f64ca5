// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** The caller's callback for one mobile-keys operation: told once that it completed or failed. */
public interface MobileKeysCallback {
    void onCompleted();

    void onFailed(MobileKeysException exception);
}
