/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api.ble;

import com.hid.origo.api.OrigoMobileKeysApi;

import java.util.List;

/** Something that decides when to open a reader; given to the SDK in the scan configuration. */
public abstract class OrigoOpeningTrigger {
    /** The readers the running scan sees. */
    protected List<OrigoReader> getReadersInRange() {
        return OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().readersInRange();
    }

    /** Asks the SDK to open the reader; the outcome goes to the registered connection listeners. */
    protected void openReader(OrigoReader reader, OrigoOpeningType type) {
        OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().open(this, reader, type);
    }
}
