// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

/** The outcome of a reader opening: its status, the reader's result code and how it was triggered. */
public final class OpeningResult {
    private final OpeningStatus status;
    private final int resultCode;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus status, int resultCode, OpeningType openingType) {
        this.status = status;
        this.resultCode = resultCode;
        this.openingType = openingType;
    }

    public OpeningStatus getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
