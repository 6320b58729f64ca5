// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

/** How a session is established: the selection it starts with. */
public class SessionParameters {
    private final Select selection;

    private SessionParameters(Select selection) {
        this.selection = selection;
    }

    public Select selection() {
        return selection;
    }

    public static class Builder {
        private Select selection;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public SessionParameters build() {
            if (selection == null) {
                throw new IllegalStateException("A session needs a selection");
            }
            return new SessionParameters(selection);
        }
    }
}
