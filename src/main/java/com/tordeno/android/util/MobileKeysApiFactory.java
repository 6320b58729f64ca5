package com.tordeno.android.util;

import com.hid.origo.api.OrigoMobileKeys;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.ble.OrigoScanConfiguration;

/**
 * Hands out the parts of the Origo mobile keys API: the scan configuration it is initialized
 * with, the endpoint's keys and the reader connection controller.
 */
public interface MobileKeysApiFactory {
    OrigoScanConfiguration getScanConfiguration();

    OrigoMobileKeys getMobileKeys();

    OrigoReaderConnectionController getReaderConnectionController();
}
