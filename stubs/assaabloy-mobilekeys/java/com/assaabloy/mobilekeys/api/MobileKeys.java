// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.util.SeosConstants;

/** The mobile keys of this device as the vendor API hands them out; app.ble's own implementation adds the rest. */
public interface MobileKeys {
    /** The session the endpoint is administered in: the applet selected by its id. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectAid(SeosConstants.getSeosAppletAid())).build();
}
