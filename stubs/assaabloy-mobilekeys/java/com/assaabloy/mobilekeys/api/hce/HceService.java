// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;

/** The card-emulation (HCE) service component; app.ble only asks whether it is enabled. */
public abstract class HceService extends HostApduService {
}
