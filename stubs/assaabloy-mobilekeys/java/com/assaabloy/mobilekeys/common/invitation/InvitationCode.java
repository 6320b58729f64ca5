// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.common.invitation;

public final class InvitationCode {
    private InvitationCode() {
    }

    /** The environment code an invitation code names: its format is not known to this stand-in. */
    public static int environmentFromCode(String code) {
        throw new UnsupportedOperationException("Invitation code format not available in the stand-in");
    }
}
