// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** The API's single entry point: the mobile keys it was started with (none before that). */
public class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }
}
