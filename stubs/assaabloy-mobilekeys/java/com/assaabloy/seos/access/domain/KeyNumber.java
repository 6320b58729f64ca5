// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.domain;

/** The number of a key within an ADF. */
public enum KeyNumber {
    KEY_0
}
