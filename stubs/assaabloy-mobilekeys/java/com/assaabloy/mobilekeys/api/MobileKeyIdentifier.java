// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Oid;

/** What identifies a mobile key: the OID of its ADF. */
public class MobileKeyIdentifier {
    private final Oid oid;

    public MobileKeyIdentifier(Oid oid) {
        this.oid = oid;
    }

    public Oid oid() {
        return oid;
    }
}
