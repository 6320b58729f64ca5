package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSessionManager {
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static final int DEFAULT_POLL_INTERVAL_MS = 20;
    private static final Logger log = LoggerFactory.getLogger(SeosSessionManager.class);
    private int pollIntervalMs = DEFAULT_POLL_INTERVAL_MS;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private final SecureElementConnection connection;
    private final SeosConnection seosConnection;

    public SeosSessionManager(SecureElementConnection connection) {
        this.connection = connection;
        this.seosConnection = new SeosConnection(connection);
    }

    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters asynchronousUninstallParameters) {
        try {
            return this.connection.uninstall(asynchronousUninstallParameters);
        } catch (Exception e) {
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    public Session establishSession(SessionParameters parameters) throws SessionException {
        waitForConnection(this.connection, this.timeoutMs, this.pollIntervalMs);
        try {
            this.connection.select(SeosConstants.getSeosAppletAid(), false);
            return new SeosSessionImpl(this.connection, this.seosConnection.establishSession(parameters));
        } catch (IOException e) {
            // no session holds the connection, so it is closed here
            this.connection.close();
            throw new SecureElementConnectionException(StringDecoder.decodeThreeKey("",
                    '\u00cb', '\u00a7', '\u0002'), e);
        } catch (SessionException | RuntimeException e) {
            this.connection.close();
            throw e;
        }
    }

    public boolean clearVault() {
        return this.connection.removeVault();
    }

    // Polls until the connection is free, then opens it; gives up once the timeout is used up.
    public void waitForConnection(SecureElementConnection target, int remainingMs, int intervalMs) {
        try {
            do {
                synchronized (target) {
                    if (!target.isConnectionOpen()) {
                        target.open();
                        return;
                    }
                }
                Method method = Thread.class
                        .getMethod(NameDecoder.decodeThreeKey("", '\u0016', 'D', '\u0002'),
                        long.class);
                Object[] arguments = {(long) intervalMs};
                try {
                    try {
                        method.invoke(null, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait only ends this pause early.
                }
                remainingMs -= intervalMs;
            } while (remainingMs > 0);
            throw new ApiException(InternalErrorCode.SDK_BUSY,
                    StringDecoder.decodeTwoKey("", '\u0001', '\u0004'));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setRetryPolicy(int pollIntervalMs, int timeoutMs) {
        this.pollIntervalMs = pollIntervalMs;
        this.timeoutMs = timeoutMs;
    }

    public ReaderSession openReaderSession(byte[] bArr, boolean z) {
        waitForConnection(this.connection, this.timeoutMs, this.pollIntervalMs);
        try {
            return new SecureElementSession(this.connection, bArr, z);
        } catch (IOException e) {
            this.connection.close();
            throw new SecureElementConnectionException(StringDecoder.decodeTwoKey("",
                    '\u00f8', '\u0005'), e);
        }
    }

    public ScriptExecutionResult executeOfflineScript(OfflineScript script) {
        waitForConnection(this.connection, this.timeoutMs, this.pollIntervalMs);
        List<ApduResult> execute;
        try {
            this.connection.select(getAppletAid(), false);
            execute = new SeosOfflineScriptExecutor(this.connection).execute(script.getCommands());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e,
                    StringDecoder.decodeTwoKey("", '`', '\0'));
        } finally {
            this.connection.close();
        }
        return new ScriptExecutionResult(execute);
    }

    public byte[] getAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
