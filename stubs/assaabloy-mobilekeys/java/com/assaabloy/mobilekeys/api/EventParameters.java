// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** What the app adds to the library's analytics events: a custom value, or none. Plain data. */
public class EventParameters {
    private final String customEventValue;

    public EventParameters(String customEventValue) {
        this.customEventValue = customEventValue;
    }

    public String customEventValue() {
        return customEventValue;
    }
}
