/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoint (this phone) and its keys. An endpoint is set up once with an invitation code; each
 * update then fetches the keys issued to it (here: one key for the redeemed invitation).
 */
public class OrigoMobileKeys {
    private final OrigoMobileKeysApi api;
    private boolean started;
    private String invitationCode;
    private final List<OrigoMobileKey> keys = new ArrayList<>();

    OrigoMobileKeys(OrigoMobileKeysApi api) {
        this.api = api;
    }

    public void applicationStartup(final OrigoMobileKeysCallback callback) {
        OrigoMobileKeysApi.post(() -> {
            if (!api.isInitialized()) {
                callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("SDK_NOT_INITIALIZED"));
                return;
            }
            started = true;
            callback.handleMobileKeysTransactionCompleted();
        });
    }

    public boolean isEndpointSetupComplete() {
        return invitationCode != null;
    }

    public void endpointSetup(final OrigoMobileKeysCallback callback, final String invitationCode) {
        OrigoMobileKeysApi.post(() -> {
            if (!started) {
                callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("SDK_NOT_STARTED"));
            } else if (invitationCode == null || invitationCode.trim().isEmpty()) {
                callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("INVALID_INVITATION_CODE"));
            } else {
                OrigoMobileKeys.this.invitationCode = invitationCode.trim();
                callback.handleMobileKeysTransactionCompleted();
            }
        });
    }

    public void endpointUpdate(final OrigoMobileKeysProgressCallback callback) {
        OrigoMobileKeysApi.post(() -> {
            if (!isEndpointSetupComplete()) {
                callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException("ENDPOINT_NOT_SETUP"));
                return;
            }
            callback.handleMobileKeysTransactionProgress(new OrigoProgressEvent(50));
            if (keys.isEmpty()) {
                keys.add(new OrigoMobileKey(invitationCode));
            }
            callback.handleMobileKeysTransactionProgress(new OrigoProgressEvent(100));
            callback.handleMobileKeysTransactionCompleted();
        });
    }

    public List<OrigoMobileKey> listMobileKeys() throws OrigoMobileKeysException {
        if (!started) {
            throw new OrigoMobileKeysException("SDK_NOT_STARTED");
        }
        return new ArrayList<>(keys);
    }
}
