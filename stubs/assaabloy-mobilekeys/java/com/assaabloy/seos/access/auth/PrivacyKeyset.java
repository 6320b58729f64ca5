// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.auth;

/** The keyset a session's selection is protected with. */
public interface PrivacyKeyset {
}
