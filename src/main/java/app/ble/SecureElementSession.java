package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementSession implements ReaderSession {
    private static final Logger logger;
    
    private final SecureElementConnection connection;
    private boolean sessionOpen;
    
    public SecureElementSession(final SecureElementConnection connection, final byte[] appletId, final boolean keepConnected) throws IOException {
        this.connection = connection;
        connection.select(appletId, keepConnected);
        SecureElementSession.this.sessionOpen = true;
    }
    
    private void checkOpen() {
        if (!this.isSessionOpen()) {
            throw new IllegalStateException(TextDecoder.decodeString("", 'M', '\u0004'));
        }
    }
    
    @Override
    public void close() {
        if (this.sessionOpen) {
            if (this.connection.isConnectionOpen()) {
                this.connection.close();
            }
            this.sessionOpen = false;
        }
    }
    
    @Override
    public boolean isSessionOpen() {
        return this.sessionOpen && this.connection.isConnectionOpen();
    }
    
    @Override
    public ApduResult process(final ApduCommand apduCommand) {
        this.checkOpen();
        try {
            return this.connection.send(apduCommand);
        }
        catch (Exception e) {
            return new ApduResult(StatusWord.UNKNOWN.toBytes());
        }
    }

    static {
        logger = LoggerFactory.getLogger(SecureElementSession.class);
    }
}
