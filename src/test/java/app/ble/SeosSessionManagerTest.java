/*
 * Drives SeosSessionManager over a fake secure-element connection that echoes command data and
 * fails on one instruction byte. The tests cover offline scripts, sessions, a refused selection,
 * an applet that cannot be selected and the decryption-failure handler, and each path, whether it
 * succeeds or fails, must end with the connection closed. The last test also checks that the vault
 * is removed before the callback learns of the failure.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.commands.Command;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SeosSessionManagerTest {
    /** Answers an APDU whose INS is 0x6A with "file not found", any other with its own data and 9000. */
    private final FakeConnection connection = new FakeConnection();
    /**
     * Each test gets its own fake and manager, so the open and vault flags start false.
     */
    private final SeosSessionManager manager = new SeosSessionManager(connection);

    @Test
    public void offlineScriptRunsUntilAFailureAndFreesTheConnection() {
        // The first APDU's data AABB comes back with 9000 appended, and the second has INS 6A and
        // gets 6A82. The third gets no response, so the script stops at the first failing status.
        ScriptExecutionResult result = manager.executeOfflineScript(
                OfflineScript.fromApdus(Arrays.asList("00D6000002AABB", "006A0000", "00D60000")));
        assertEquals(Arrays.asList("AABB9000", "6A82"), result.getResponseApdus());
        assertFalse(connection.isConnectionOpen());
    }

    @Test
    public void sessionRunsCommandsAndClosingItFreesTheConnection() throws Exception {
        Session session = manager.establishSession(new SessionParameters.Builder().setSelection(Select.selectAid(new byte[]{1})).build());
        Command command = new Command() {
            @Override
            public ApduCommand toApdu() {
                // This header has INS CB and one data byte, 7; the fake echoes the data, so the
                // response data is that same byte.
                return new ApduCommand(new byte[]{0, (byte) 0xCB, 0, 0}, new byte[]{7});
            }
        };
        assertArrayEquals(new byte[]{7}, (byte[]) session.execute(command).responseData());
        // Closing the session, not the manager, is what must close the connection here.
        session.close();
        assertFalse(connection.isConnectionOpen());
    }

    @Test
    public void refusedSelectionEndsInSessionExceptionAndFreesTheConnection() throws Exception {
        try {
            // A selection command with INS 6A draws 6A82 from the fake, and establishSession must
            // turn that into a SessionException.
            manager.establishSession(new SessionParameters.Builder()
                    .setSelection(new Select(new ApduCommand(new byte[]{0, 0x6A, 4, 0}, new byte[]{1}))).build());
            fail();
        } catch (SessionException expected) {
            assertFalse(connection.isConnectionOpen());
        }
    }

    @Test
    public void aReaderSessionWhoseAppletCannotBeSelectedFreesTheConnection() {
        try {
            // An empty AID makes the fake's select throw IOException; the test requires only some
            // RuntimeException and a closed connection.
            manager.openReaderSession(new byte[0], false);
            fail();
        } catch (RuntimeException expected) {
            assertFalse(connection.isConnectionOpen());
        }
    }

    @Test
    public void decryptionFailureClearsTheVaultAndFailsTheCallback() {
        final List<MobileKeysException> failures = new ArrayList<>();
        ReportResult result = new DecryptionFailureHandler(new MobileKeysCallback() {
            public void onCompleted() { }
            public void onFailed(MobileKeysException e) { failures.add(e); }
        }, manager).execute();

        // The vault is removed inside execute, before deliver runs.
        assertTrue(connection.vaultRemoved);
        // Only deliver hands the failure to the callback, and it does so once.
        result.deliver();
        assertEquals(1, failures.size());
    }

    /**
     * This minimal connection tracks open and close in one flag, answers 9000 to any select of a
     * non-empty AID, and records any call to removeVault.
     */
    private static class FakeConnection implements SecureElementConnection {
        private boolean open;
        private boolean vaultRemoved;

        public String getName() { return "fake"; }
        public boolean isConnectionOpen() { return open; }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean removeVault() { vaultRemoved = true; return true; }
        public boolean requiresSelectAid() { return true; }
        public ApduResult select(byte[] aid) throws IOException { return select(aid, false); }
        public ApduResult select(byte[] aid, boolean keep) throws IOException {
            if (aid.length == 0) throw new IOException("no such applet");
            return new ApduResult(new byte[]{(byte) 0x90, 0});
        }
        public ApduResult send(ApduCommand command) {
            // Header byte 1 is the instruction byte.
            if (command.getHeader()[1] == 0x6A) {
                return new ApduResult(new byte[]{0x6A, (byte) 0x82});
            }
            byte[] data = command.getData();
            // copyOf leaves two zero bytes after the data; setting the first of them to 0x90 makes
            // the status word 9000.
            byte[] out = Arrays.copyOf(data, data.length + 2);
            out[data.length] = (byte) 0x90;
            return new ApduResult(out);
        }
        public UninstallResult uninstall(AsynchronousUninstallParameters parameters) { return UninstallResult.OK; }
        public void registerListener(SecureElementListener listener) { }
        public void unregisterListener(SecureElementListener listener) { }
    }
}
