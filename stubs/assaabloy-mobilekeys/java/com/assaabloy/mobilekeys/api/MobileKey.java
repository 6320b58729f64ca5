// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/** A mobile key on the endpoint: the ADF it lives in and the metadata it was listed with. Plain data. */
public class MobileKey {
    private final MobileKeyIdentifier identifier;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.identifier = new MobileKeyIdentifier(oid);
        this.metadata = metadata;
    }

    public MobileKeyIdentifier getIdentifier() {
        return identifier;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
