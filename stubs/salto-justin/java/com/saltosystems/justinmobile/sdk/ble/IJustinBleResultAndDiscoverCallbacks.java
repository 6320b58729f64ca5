/*
 * Stand-in for the Salto JustinMobile SDK (com.saltosystems.justinmobile.sdk), which no public
 * repository serves: only the types and members the app calls (golfer.mobilekeys.SaltoUnlockView),
 * behaving as the SDK on a phone near a Salto lock would.
 */
package com.saltosystems.justinmobile.sdk.ble;

import com.saltosystems.justinmobile.sdk.exceptions.JustinException;
import com.saltosystems.justinmobile.sdk.model.Result;

/** An opening's progress: the lock is found, then the lock answers or the opening fails. */
public interface IJustinBleResultAndDiscoverCallbacks {
    void onPeripheralFound();

    void onSuccess(Result result);

    void onFailure(JustinException exception);
}
