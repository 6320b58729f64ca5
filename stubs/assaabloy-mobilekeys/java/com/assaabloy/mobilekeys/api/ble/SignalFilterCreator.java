// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** Makes the signal filter each reader's samples go through. */
public interface SignalFilterCreator {
    SignalFilter createFilter(String readerName);
}
