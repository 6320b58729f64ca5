/*
 * Handles a failure to decrypt stored data: execute wipes the vault held by the session manager,
 * then returns a result pairing the callback with an ApiException coded
 * DATA_STORAGE_DECRYPTION_FAILED.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class DecryptionFailureHandler implements FrameEvent {

    private final MobileKeysCallback callback;
    private final SeosSessionManager storage;

    public DecryptionFailureHandler(
            MobileKeysCallback callback,
            SeosSessionManager storage) {
        this.callback = callback;
        this.storage = storage;
    }

    @Override
    public ReportResult execute() {
        // The vault is cleared before the result is built, so the stored data is already gone when
        // a caller receives the failure.
        storage.clearVault();
        return new CallbackResult(callback,
                new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
    }
}
