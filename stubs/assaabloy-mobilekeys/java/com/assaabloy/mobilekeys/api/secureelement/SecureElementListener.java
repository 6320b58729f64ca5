// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.secureelement;

/** A listener a secure element connection takes (registerListener). */
public interface SecureElementListener {
}
