/*
 * Bundles the endpoint info, app-info provider, API configuration and session manager that a
 * session needs into one holder. Each value is set once in the constructor and read back through a
 * getter. The constructor does no checks, so a null passed in comes back out unchanged.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class SessionParams {

    private final EndpointInfo endpointInfo;
    private final AppInfoProvider transport;
    private final ApiConfiguration apiConfiguration;
    private final SeosSessionManager storage;

    public SessionParams(EndpointInfo endpointInfo, AppInfoProvider transport, ApiConfiguration apiConfiguration, SeosSessionManager storage) {
        this.endpointInfo = endpointInfo;
        // The field named transport holds the AppInfoProvider, and getTransport returns it.
        this.transport = transport;
        this.apiConfiguration = apiConfiguration;
        this.storage = storage;
    }

    public AppInfoProvider getTransport() {
        return transport;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public SeosSessionManager getStorage() {
        return storage;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

}
