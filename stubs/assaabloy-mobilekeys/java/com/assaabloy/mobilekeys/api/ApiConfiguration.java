// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** The calling application's identity as sent to the server. Plain data. */
public class ApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;

    public ApiConfiguration(String applicationId, String applicationDescription) {
        this.applicationId = applicationId;
        this.applicationDescription = applicationDescription;
    }

    public String applicationId() {
        return applicationId;
    }

    public String applicationDescription() {
        return applicationDescription;
    }
}
