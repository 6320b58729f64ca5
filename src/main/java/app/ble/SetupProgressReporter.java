/*
 * Turns setup progress and failures into events for a ConnectionCallback and does nothing when
 * that callback is null. Per-command reports choose the event by command type. They also update
 * counters that this class never resets, so the counts accumulate across every call on the same
 * instance. POLL reports send no event; they only raise the count that later PERSONALIZE events
 * carry.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class SetupProgressReporter {

    private final ConnectionCallback endpointServer;

    /**
     * personalizeCount counts POLL reports of both kinds, progress and error. For example, the
     * sequence POLL, POLL, PERSONALIZE sends a PersonalizeEvent carrying 2. akeCount counts AKE
     * reports.
     */
    private int personalizeCount = 0, akeCount = 0;

    public SetupProgressReporter(final ConnectionCallback endpointServer) {
        this.endpointServer = endpointServer;
    }

    /**
     * A null code is replaced by UNKNOWN_ERROR, so every error event carries a code.
     */
    private InternalErrorCode toSafeErrorCode(final InternalErrorCode errorCode) {
        return errorCode != null ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
    }

    public void reportError(final int progress, final InternalErrorCode errorCode) {
        if (endpointServer == null) {
            return;
        }
        endpointServer.onResponse(new ErrorCodeEvent(progress, toSafeErrorCode(errorCode)));
    }

    public void reportCommandError(final SetupCommand command, final InternalErrorCode errorCode, final int progress) {
        // A null command is dropped silently, just like a null callback.
        if (endpointServer != null && command != null) {
            final InternalErrorCode safeErrorCode = toSafeErrorCode(errorCode);
            switch (command.getCommandType()) {
                case CDM:
                    endpointServer.onResponse(new StatusEvent(progress, safeErrorCode));
                    break;
                case POLL:
                    this.personalizeCount++;
                    break;
                case PERSONALIZE:
                    endpointServer.onResponse(new PersonalizeEvent(progress, safeErrorCode, personalizeCount));
                    break;
                // The count is raised before the event is sent, so the first AKE report carries 1.
                case AKE:
                    this.akeCount++;
                    endpointServer.onResponse(new AkeEvent(progress, akeCount, safeErrorCode));
                    break;
            }
        }
    }

    public void reportException(final ApiException ex) {
        if (endpointServer == null) {
            return;
        }
        endpointServer.onResponse(new ApiErrorEvent(ex));
    }

    public void reportMessage(final String message) {
        if (endpointServer == null) {
            return;
        }
        endpointServer.onMessage(message);
    }

    public void reportProgress(int progress) {
        if (endpointServer == null) {
            return;
        }
        // Uses the constructor without an error code, which marks a plain progress step.
        endpointServer.onResponse(new ErrorCodeEvent(progress));
    }

    public void reportCommandProgress(final SetupCommand command, final int progress) {
        if (endpointServer != null && command != null) {
            switch (command.getCommandType()) {
                case CDM:
                    endpointServer.onResponse(new StatusEvent(progress));
                    break;
                case POLL:
                    this.personalizeCount++;
                    break;
                case PERSONALIZE:
                    endpointServer.onResponse(new PersonalizeEvent(progress, personalizeCount));
                    break;
                case AKE:
                    this.akeCount++;
                    endpointServer.onResponse(new AkeEvent(progress, akeCount));
                    break;
            }
        }
    }

    /**
     * Sends a DefaultConfig event to signal that setup has finished.
     */
    public void reportDone() {
        if (endpointServer == null) {
            return;
        }
        endpointServer.onResponse(new DefaultConfig());
    }
}
