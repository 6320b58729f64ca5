// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** What a session is established with (keys, algorithms); plain data. */
public class SessionParameters {
}
