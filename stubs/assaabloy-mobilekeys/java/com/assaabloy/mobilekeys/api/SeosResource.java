// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** Something that can be read from the secure element. */
public interface SeosResource {
    Object read();
}
