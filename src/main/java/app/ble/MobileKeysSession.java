package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class MobileKeysSession extends AbstractSeosEndpoint {
    public MobileKeysSession(String str, String str2, AppInfoProvider appInfoProvider, CallbackContext callbackContext, SeosSessionManager seosSessionManager, MobileKeysCallback mobileKeysCallback, ConnectionCallback connectionCallback) {
        super(str, str2, appInfoProvider, callbackContext, seosSessionManager, mobileKeysCallback, connectionCallback);
    }

    @Override
    public EventResponse createInvitation(CallbackContext callbackContext) throws ReportException {
        return callbackContext.send(MessageFormatter.formatRecord(getApplicationId(), getSeosId(), getStoredKey()), null, CallbackContext.MessageType.INVITATION);
    }
}
