/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.hce;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Delivers NFC (host card emulation) session events to a listener. */
public class OrigoHceConnectionCallback {
    static final List<OrigoHceConnectionListener> listeners = new ArrayList<>();

    public OrigoHceConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoHceConnectionListener listener) {
        listeners.add(listener);
    }
}
