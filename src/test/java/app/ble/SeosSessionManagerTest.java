package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SeosSessionManagerTest {

    /** A secure element that answers each APDU with its data and 9000, and records what it was asked. */
    static class Element implements SecureElementConnection {
        final List<String> sent = new ArrayList<>();
        boolean open;
        boolean vaultRemoved;

        public String getName() { return "test"; }
        public boolean isConnectionOpen() { return open; }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean removeVault() { vaultRemoved = true; return true; }
        public boolean requiresSelectAid() { return true; }
        public ApduResult select(byte[] aid) { return select(aid, false); }
        public ApduResult select(byte[] aid, boolean keep) { sent.add("select"); return new ApduResult(new byte[] {(byte) 0x90, 0}); }
        public ApduResult send(ApduCommand command) throws IOException {
            sent.add(HexUtils.toHex(command.getHeader()) + "/" + HexUtils.toHex(command.getData()));
            byte[] answer = Arrays.copyOf(command.getData(), command.getData().length + 2);
            answer[answer.length - 2] = (byte) 0x90;
            return new ApduResult(answer);
        }
        public UninstallResult uninstall(AsynchronousUninstallParameters parameters) { throw new IllegalStateException("busy"); }
        public void registerListener(SecureElementListener listener) { }
        public void unregisterListener(SecureElementListener listener) { }
    }

    @Test
    public void offlineScriptRunsEachApduInOrderAndClosesTheConnection() {
        Element element = new Element();
        ScriptExecutionResult result = new SeosSessionManager(element)
                .executeOfflineScript(OfflineScript.fromApdus(Arrays.asList("00A4040002AABB", "80CA00000101")));

        assertEquals(Arrays.asList("select", "00A40400/AABB", "80CA0000/01"), element.sent);
        assertEquals(Arrays.asList("AABB9000", "019000"), result.getResponseApdus());
        assertFalse(element.isConnectionOpen());
    }

    @Test
    public void failedUninstallIsReportedAsFailed() {
        assertEquals(SecureElementConnection.UninstallResult.FAILED,
                new SeosSessionManager(new Element()).uninstall(new AsynchronousUninstallParameters("c", "{}")));
    }

    @Test
    public void decryptionFailureClearsTheVaultAndFailsTheCallback() {
        Element element = new Element();
        final List<MobileKeysException> failures = new ArrayList<>();
        ReportResult result = new DecryptionFailureHandler(new MobileKeysCallback() {
            public void onCompleted() { }
            public void onFailed(MobileKeysException e) { failures.add(e); }
        }, new SeosSessionManager(element)).execute();

        assertTrue(element.vaultRemoved);
        result.deliver();
        assertEquals(1, failures.size());
    }
}
