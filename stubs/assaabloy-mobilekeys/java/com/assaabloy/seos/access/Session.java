// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** An established session with the key applet on the secure element. */
public interface Session {
}
