/*
 * Stand-in for the Salto JustinMobile SDK (com.saltosystems.justinmobile.sdk), which no public
 * repository serves: only the types and members the app calls (golfer.mobilekeys.SaltoUnlockView),
 * behaving as the SDK on a phone near a Salto lock would.
 */
package com.saltosystems.justinmobile.sdk.model;

/**
 * The lock's answer to a key. Codes this stand-in's lock gives: 1 opened, 3 the key does not open
 * this lock, 11 the key is revoked (on the lock's blacklist).
 */
public class Result {
    private final int opResult;

    public Result(int opResult) {
        this.opResult = opResult;
    }

    public int getOpResult() {
        return opResult;
    }
}
