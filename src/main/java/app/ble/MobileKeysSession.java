/*
 * A Seos endpoint session that passes all setup to AbstractSeosEndpoint and whose request step
 * posts one formatted record.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class MobileKeysSession extends AbstractSeosEndpoint {
    public MobileKeysSession(String str, String str2, AppInfoProvider appInfoProvider, ReportConfig callbackContext, SeosSessionManager seosSessionManager, MobileKeysCallback mobileKeysCallback, ConnectionCallback connectionCallback) {
        super(str, str2, appInfoProvider, callbackContext, seosSessionManager, mobileKeysCallback, connectionCallback);
    }

    /**
     * Builds the record from the application id, Seos id and stored key, then posts it with a null
     * second argument and the POST method, returning the EventResponse that post yields.
     */
    @Override
    public EventResponse sendRequest(ReportConfig callbackContext) throws RequestException {
        return callbackContext.post(MessageFormatter.formatRecord(getApplicationId(), getSeosId(), getStoredKey()), null, ReportConfig.HttpMethod.POST);
    }
}
