package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public abstract class AbstractSeosEndpoint extends BaseEndpoint {

    public final String applicationId;

    public final String seosId;

    private final AppInfoProvider store;

    private final SeosSessionManager secureElement;

    private final ConnectionCallback listener;

    public AbstractSeosEndpoint(final String appId, final String seosId_, final AppInfoProvider store,
                                final ReportConfig context, final SeosSessionManager se,
                                MobileKeysCallback callback, final ConnectionCallback listener) {
        super(context, callback);
        this.applicationId = appId;
        this.seosId = seosId_;
        this.store = store;
        this.secureElement = se;
        this.listener = listener;
    }

    private String encryptPayload(final String decrypted) {
        return MessageFormatter.formatWithOptional(applicationId, seosId, decrypted, store.getKey());
    }

    @Override
    public abstract EventResponse sendRequest(ReportConfig context) throws RequestException;

    @Override
    public CommandResponse processCommand(final String command) throws CommandException {
        final SeosCommand seosCommand = new Gson().fromJson(command, SeosCommand.class);
        notifyProgress(ProgressType.fromCommandType(seosCommand.getSeosCommandType()));

        final String commandId = encryptPayload(seosCommand.getCommandId());

        if (seosCommand.getSeosCommandType() == SeosCommandType.POLL) {
            applyPollInterval(seosCommand.getPollIntervalMillis());
            SeosAcknowledgement ack = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(Collections.emptyList());
            return new CommandResponse(new Gson().toJson(ack), commandId);
        }

        final OfflineScript offlineScript = OfflineScript.fromApdus(seosCommand.getSnmpApdus());

        final ScriptExecutionResult scriptResult = secureElement.executeOfflineScript(offlineScript);
        final SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
                .withCommandStatus(CommandStatus.OK)
                .withResponseApdus(scriptResult.getResponseApdus());
        if (seosCommand.getSeosCommandType() == SeosCommandType.UNINSTALL) {
            final AsynchronousUninstallParameters parameters =
                    new AsynchronousUninstallParameters(commandId, new Gson().toJson(acknowledgement));
            final SecureElementConnection.UninstallResult uninstallResult = secureElement.uninstall(parameters);
            if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
                // We are doing asynchronous uninstallation, so we must not return!
                throw new CommandException(StringDecryptor.decryptAlt("", '\u00dd', '\u0003'), null);
            }
            if (uninstallResult != SecureElementConnection.UninstallResult.OK) {
                acknowledgement.setCommandStatus(CommandStatus.FAILED);
            }
        }
        notifyCommandType(seosCommand.getSeosCommandType());
        return new CommandResponse(new Gson().toJson(acknowledgement), commandId);
    }

    private void notifyCommandType(final SeosCommandType seosCommandType) {
        switch (seosCommandType) {
            case ISSUE:
                this.listener.onResponse(new IssueEvent());
                break;
            case REVOKE:
                this.listener.onResponse(new AppDefaults());
                break;
            case UPDATE:
                this.listener.onResponse(new DefaultCommandAck());
                break;
            default:
                break;
        }
    }

    // Invokes a static Thread method, looked up by name, with the poll interval
    private void applyPollInterval(long interval) {
        try {
            Method method = Thread.class.getMethod(StringDecoder.decode("", '\u009a', '\u0001'), long.class);
            Object[] args = {interval};
            try {
                try {
                    method.invoke(null, args);
                    return;
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (final InterruptedException ignored) {
                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getStoredKey() {
        return store.getKey();
    }

    @Override
    public void recordSyncTime() {
        store.recordSync(seosId, System.currentTimeMillis());
    }

    public String getSeosId() {
        return seosId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
