/*
 * Stand-in for the Salto JustinMobile SDK (com.saltosystems.justinmobile.sdk), which no public
 * repository serves: only the types and members the app calls (golfer.mobilekeys.SaltoUnlockView),
 * behaving as the SDK on a phone near a Salto lock would.
 */
package com.saltosystems.justinmobile.sdk.model;

import com.saltosystems.justinmobile.sdk.exceptions.JustinException;

import java.util.Arrays;
import java.util.List;

/**
 * A key as the club's server issues it: "keyId|lock,lock,...". Unreadable data is refused.
 */
public class MobileKey {
    private final String keyId;
    private final List<String> locks;

    public MobileKey(String keyData) throws JustinException {
        if (keyData == null || !keyData.matches("[^|]+\\|[^|]+")) {
            throw new JustinException(400, "The mobile key could not be read.");
        }
        String[] parts = keyData.split("\\|");
        keyId = parts[0];
        locks = Arrays.asList(parts[1].split(","));
    }

    public String getKeyId() {
        return keyId;
    }

    public boolean opens(String lockId) {
        return locks.contains(lockId);
    }
}
