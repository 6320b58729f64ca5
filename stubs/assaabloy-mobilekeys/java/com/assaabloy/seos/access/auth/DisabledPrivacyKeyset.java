// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/** No selection privacy: the session uses the given key number of the selected ADF. */
public class DisabledPrivacyKeyset implements PrivacyKeyset {
    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    public KeyNumber keyNumber() {
        return keyNumber;
    }
}
