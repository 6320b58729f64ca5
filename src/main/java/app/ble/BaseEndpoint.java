package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;

/**
 * An endpoint the server drives: it sends its request, processes each command the server answers with,
 * and records when it was last synchronised. Progress is kept for the caller to read.
 */
public abstract class BaseEndpoint {

    private final ReportConfig context;

    private final MobileKeysCallback callback;

    private volatile ProgressType progress;

    protected BaseEndpoint(ReportConfig context, MobileKeysCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract EventResponse sendRequest(ReportConfig context) throws RequestException;

    public abstract CommandResponse processCommand(String command) throws CommandException;

    public abstract void recordSyncTime();

    protected void notifyProgress(ProgressType progressType) {
        this.progress = progressType;
    }

    public ProgressType getProgress() {
        return progress;
    }

    public ReportConfig getContext() {
        return context;
    }

    public MobileKeysCallback getCallback() {
        return callback;
    }
}
