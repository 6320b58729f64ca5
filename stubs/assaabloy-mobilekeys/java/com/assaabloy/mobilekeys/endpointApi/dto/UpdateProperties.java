// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.Map;

/** The body of a property update sent to the server (serialized to JSON). */
public class UpdateProperties {
    private Map<EndpointApiProperty, String> properties;

    public UpdateProperties withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }

    public Map<EndpointApiProperty, String> getProperties() {
        return properties;
    }
}
