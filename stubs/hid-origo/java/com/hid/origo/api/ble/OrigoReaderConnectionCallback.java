/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.ble;

import android.content.Context;

import com.hid.origo.api.OrigoMobileKeysApi;

/** Delivers reader connection events to a listener. */
public class OrigoReaderConnectionCallback {
    public OrigoReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(OrigoReaderConnectionListener listener) {
        OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().addListener(listener);
    }
}
