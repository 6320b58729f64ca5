/*
 * Holds a callback and an optional error, and deliver reports completion when the error is null,
 * else a failure wrapping it.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** The outcome of an operation for the caller's callback: completed, or failed with an error. */
public class CallbackResult implements ReportResult {
    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackResult(MobileKeysCallback callback) {
        // No error means success, so deliver calls onCompleted.
        this(callback, null);
    }

    public CallbackResult(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    public ApiException getError() {
        return error;
    }

    @Override
    public void deliver() {
        if (error == null) {
            callback.onCompleted();
        } else {
            // Every error is reported as INTERNAL_ERROR, keeping its message and the error itself
            // as the cause.
            callback.onFailed(new MobileKeysException(error.getMessage(), MobileKeysApiErrorCode.INTERNAL_ERROR, error, null));
        }
    }
}
