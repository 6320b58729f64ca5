/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api;

public class OrigoMobileKeysException extends Exception {
    public OrigoMobileKeysException(String message) {
        super(message);
    }
}
