/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hid.origo.api.ble.OrigoScanConfiguration;

/** The SDK's entry point: one per process, usable once initialize has been given a configuration. */
public class OrigoMobileKeysApi {
    private static OrigoMobileKeysApi instance;

    private Context context;
    private OrigoApiConfiguration configuration;
    private OrigoScanConfiguration scanConfiguration;
    private final OrigoMobileKeys mobileKeys = new OrigoMobileKeys(this);
    private final OrigoReaderConnectionController readerConnectionController = new OrigoReaderConnectionController(this);

    public static synchronized OrigoMobileKeysApi getInstance() {
        if (instance == null) {
            instance = new OrigoMobileKeysApi();
        }
        return instance;
    }

    public void initialize(Context context, OrigoApiConfiguration configuration, OrigoScanConfiguration scanConfiguration, String tag) {
        if (context == null || configuration == null || scanConfiguration == null) {
            throw new IllegalArgumentException("context, configuration and scan configuration are required");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = configuration;
        this.scanConfiguration = scanConfiguration;
    }

    public boolean isInitialized() {
        return context != null && configuration != null && configuration.applicationId != null
                && !configuration.applicationId.isEmpty();
    }

    public OrigoMobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public OrigoReaderConnectionController getOrigiReaderConnectionController() {
        return readerConnectionController;
    }

    public OrigoScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    Context getContext() {
        return context;
    }

    /** The SDK answers asynchronously, on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
