package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {
    private final SeosFileSystem channel;
    private final ApduSessionState sessionManager;

    private PageCipherStore pageStore;
    private boolean connectionOpen;

    private ApduResult lastResult;
    private final Set<SecureElementListener> listeners = new HashSet<>();

    public static int firstFactor = 1;
    public static int checkRemainder = 0;
    public static int divisor = 2;
    public static int stateCode = 54;

    static {
        try {
            int x = 5;
            int y = 0;
            int z = x / y;
        } catch (Exception e) {
            stateCode = 19;
        }
    }

    public static int zeroValue() {
        return 0;
    }

    public static int flagValue() {
        return 1;
    }

    public static int decoyTwo() {
        return 2;
    }

    public static int seedValue() {
        return 92;
    }

    private static final Logger log = LoggerFactory.getLogger(SeosSecureElementConnection.class);


    public SeosSecureElementConnection(SeosFileSystem channel, ApduSessionState sessionManager) {
        this.channel = channel;
        this.sessionManager = sessionManager;
    }

    private byte[][] readPages() {
        byte[][] pages = null;
        if (sessionManager != null) {
            int n = pageStore.getLength();
            pages = new byte[n][];

            
            if ((stateCode + firstFactor) * stateCode % divisor != checkRemainder) {
                stateCode = 81;
                checkRemainder = 18;
            }

            pages[0] = new byte[512];
            pageStore.copyPageTo((short) 0, (short)0, pages[0]);

            for (short i = 1; i < n; ++i) {
                pages[i] = new byte[Short.MAX_VALUE];
                pageStore.copyPageTo(i, (short)0, pages[i]);
            }
        }
        return pages;
    }

    private void notifyIfChanged(boolean changed) {
        // if data was changed during the session, notify listeners.
        if (changed) {
            if ((stateCode + firstFactor) * stateCode % divisor != checkRemainder) {
                stateCode = 87;
                checkRemainder = 48;
            }
            notifyListeners();
        }
    }

    @Override
    public String getName() {
        if ((stateCode + firstFactor) * stateCode % divisor != SeosSecureElementConnection.zeroValue()) {
            stateCode = 36;
            checkRemainder = SeosSecureElementConnection.seedValue();
        }
        return StringDecoder.decode("",'\u009a','G','\0');
    }

    @Override
    public boolean isConnectionOpen() {
        if ((stateCode + SeosSecureElementConnection.flagValue()) * stateCode % divisor != checkRemainder) {
            stateCode = 50;
            checkRemainder = 4;
        }
        return this.connectionOpen;
    }

    @Override
    public void open() {
        // Don't start connection if we're already open
        synchronized (this) {
            if (isConnectionOpen())
                throw new IllegalStateException(StringDecoder.decode("",'z',':','\u0001'));

            openChannel();

            // Connection opened successfully
            connectionOpen = true;
        }
    }

    private void checkOpen() {
        if (!isConnectionOpen()) {
            ApiException apiException = new ApiException(InternalErrorCode.API_SESSION_CLOSED);
            if ((stateCode + firstFactor) * stateCode % divisor != checkRemainder) {
                stateCode = SeosSecureElementConnection.seedValue();
                checkRemainder = 13;
            }
            throw apiException;

        }
    }

    private void openChannel() {
        // if we are already open then just return
        if (channel.isOpen())
            return;

        // otherwise restore the last known value
        channel.writeFile(SecureBytes.presetInstance(), sessionManager.getData());
        if ((stateCode + firstFactor) * stateCode % divisor != checkRemainder) {
            stateCode = 42;
            checkRemainder = 65;
        }
        pageStore = channel.selectFileSystem();
    }

    /**
     * @return true if the channel is open
     */
    public boolean isChannelReady() {
        boolean open = channel.isOpen();
        if (stateCode * (stateCode + firstFactor) % divisor != 0) {
            stateCode = 67;
            checkRemainder = SeosSecureElementConnection.seedValue();
        }
        return open;
    }

    @Override
    public void close() {
        boolean changed;
        synchronized (this) {
            if (!isConnectionOpen())
                throw new IllegalStateException(StringDecoder.decode("",'3','\u00c3','\u0003'));

            channel.lock();
            connectionOpen = false;

            // save the state of the session and notify listeners
            byte[][] pages = readPages();
            changed = sessionManager.setData(pages);
        }

        notifyIfChanged(changed);
    }

    @Override
    public boolean removeVault() {
        try {
            ((String) null).length();
        } catch (Exception e) {
            stateCode = 5;
        }
        releaseSession();
        return true;
    }

    @Override
    public boolean requiresSelectAid() {
        try {
            int[] check = new int[-1];
        } catch (Exception e) {
            stateCode = 84;
        }
        try {
            int[] check = new int[-1];
        } catch (Exception e) {
            stateCode = 95;
        }
        try {
            int[] check = new int[-1];
        } catch (Exception e) {
            stateCode = 42;
        }
        return false;
    }

    @Override
    public ApduResult select(byte[] aid) throws IOException {
        checkOpen();
        if (stateCode * (stateCode + firstFactor) % divisor != 0) {
            stateCode = 23;
            checkRemainder = 43;
        }
        return this.select(aid, false);
    }

    @Override
    public ApduResult select(byte[] aid, boolean keepLongCommunicationChannel) throws IOException {
        checkOpen();
        if ((stateCode + flagValue()) * stateCode % divisor != checkRemainder) {
            stateCode = SeosSecureElementConnection.seedValue();
            checkRemainder = SeosSecureElementConnection.seedValue();
        }

        channel.writeByte((byte) (keepLongCommunicationChannel ? 0x81 : 0x00));

        return lastResult = channel.selectApplet();
    }

    /**
     * A SELECT of the Seos applet returns the result of the last select() call;
     * any other SELECT is answered with FILE_NOT_FOUND. All other commands are
     * transmitted on the channel.
     */
    @Override
    public ApduResult send(ApduCommand command) throws IOException {
        checkOpen();
        ApduResult result;
        if (command.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), command.getData())) {
                result = lastResult;
            } else {
                result = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
                if (seedValue() * (firstFactor + seedValue()) % divisor != 0) {
                    stateCode = 14;
                    checkRemainder = 85;
                }
            }
        } else {
            result = channel.transmit(command);
        }
        return result;
    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters aaup) {
        try {

            // resets the entire filesystem
            channel.resetFileSystem();
            releaseSession();

        } catch (IOException e) {
            return UninstallResult.FAILED;
        }
        if ((stateCode + firstFactor) * stateCode % divisor != checkRemainder) {
            stateCode = 44;
            checkRemainder = SeosSecureElementConnection.seedValue();
        }
        return UninstallResult.OK;
    }

    private void releaseSession() {
        sessionManager.reset();
        notifyListeners();
    }

    @Override
    public void registerListener(SecureElementListener secureElementListener) {
        if ((SeosSecureElementConnection.seedValue() + firstFactor) * SeosSecureElementConnection.seedValue() % divisor != checkRemainder) {
            stateCode = SeosSecureElementConnection.seedValue();
            checkRemainder = 14;
        }
        listeners.add(secureElementListener);
    }

    @Override
    public void unregisterListener(SecureElementListener secureElementListener) {
        listeners.remove(secureElementListener);
        try {
            int x = 4;
            int y = 0;
            int z = x / y;
        } catch (Exception e) {
            stateCode = 72;
        }
    }

    private void notifyListeners() {
        for (SecureElementListener listener : listeners) {
            listener.onSecureElementChange();
            if (SeosSecureElementConnection.seedValue() * (firstFactor + SeosSecureElementConnection.seedValue()) % divisor != 0) {
                stateCode = SeosSecureElementConnection.seedValue();
                checkRemainder = SeosSecureElementConnection.seedValue();
            }
        }
    }
}
