// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;

/** How a session is established: the selection it starts with and the keyset that selection uses. */
public class SessionParameters {
    private final Select selection;
    private final PrivacyKeyset privacyKeyset;

    private SessionParameters(Select selection, PrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    public Select selection() {
        return selection;
    }

    public PrivacyKeyset privacyKeyset() {
        return privacyKeyset;
    }

    public static class Builder {
        private Select selection;
        private PrivacyKeyset privacyKeyset;

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public SessionParameters build() {
            if (selection == null) {
                throw new IllegalStateException("A session needs a selection");
            }
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
