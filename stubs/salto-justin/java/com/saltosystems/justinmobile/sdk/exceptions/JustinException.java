/*
 * Stand-in for the Salto JustinMobile SDK (com.saltosystems.justinmobile.sdk), which no public
 * repository serves: only the types and members the app calls (golfer.mobilekeys.SaltoUnlockView),
 * behaving as the SDK on a phone near a Salto lock would.
 */
package com.saltosystems.justinmobile.sdk.exceptions;

/**
 * An opening that could not be made. Codes this stand-in gives: 400 key data unreadable,
 * 403 Bluetooth off, 404 no Bluetooth on the device, 410 no lock found before the scan timed out.
 */
public class JustinException extends Exception {
    private final int errorCode;

    public JustinException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
