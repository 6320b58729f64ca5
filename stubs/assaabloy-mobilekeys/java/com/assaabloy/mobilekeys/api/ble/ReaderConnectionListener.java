// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** Told as a reader connection opens, closes with a result, or fails. */
public interface ReaderConnectionListener {
    void onReaderConnectionOpened(Reader reader, OpeningType openingType);

    void onReaderConnectionClosed(Reader reader, OpeningResult result);

    void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus status);
}
