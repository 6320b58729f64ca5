// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a reader's status word says of the connection: its command succeeded or failed. */
public enum ReaderConnectionInfoType {
    SUCCESS,
    FAILED;

    /** SUCCESS for the status word 9000, FAILED for any other (or none). */
    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        return StatusWord.SUCCESS.equals(statusWord) ? SUCCESS : FAILED;
    }
}
