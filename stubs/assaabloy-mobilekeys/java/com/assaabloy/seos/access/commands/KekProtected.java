// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

/** A command whose data is protected with the key-encryption keys of the session. */
public interface KekProtected {
}
