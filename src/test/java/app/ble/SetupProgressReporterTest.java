/*
 * Feeds SetupProgressReporter a sequence of setup commands and checks the ApduMessage responses it
 * sends to a recording ConnectionCallback. Polls are counted and folded into the personalization
 * report, key exchanges are numbered even when they fail, and reportDone sends a DefaultConfig.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SetupProgressReporterTest {

    /**
     * Collects every response in order; onResponse is the only callback these tests use.
     */
    private final List<ApduMessage> responses = new ArrayList<>();
    private final ConnectionCallback server = new ConnectionCallback() {
        @Override public void invokeReflective(String methodName, int byteCount) { }
        @Override public void onClose() { }
        @Override public void onMessage(String message) { }
        @Override public void onResponse(ApduMessage response) { responses.add(response); }
        @Override public void setMessageType(ApduMessage.LevelStatus messageType) { }
    };

    private static SetupCommand command(SetupCommandType type) {
        // as the server sends it; the command's own class does not matter to the reporter
        return new Gson().fromJson("{\"setupCommandType\":\"" + type + "\"}", AkeCommand.class);
    }

    @Test
    public void setupProgressCountsPollsAndKeyExchangesAndEndsDone() {
        SetupProgressReporter reporter = new SetupProgressReporter(server);

        // Of these progress values, only the personalization's value, 30, is checked below.
        reporter.reportCommandProgress(command(SetupCommandType.POLL), 10);
        reporter.reportCommandProgress(command(SetupCommandType.POLL), 20);
        reporter.reportCommandProgress(command(SetupCommandType.PERSONALIZE), 30);
        reporter.reportCommandProgress(command(SetupCommandType.AKE), 40);
        // The error code is null, and the reporter must still send a report.
        reporter.reportCommandError(command(SetupCommandType.AKE), null, 50);
        reporter.reportDone();

        // polls report nothing themselves; personalization carries how many came before it
        assertEquals(4, responses.size());
        // assertEquals boxes the int to an Integer, so the count stored in the values map must be
        // an Integer, not a Long.
        assertEquals(2, responses.get(0).getValues().get("count"));
        assertEquals(30, responses.get(0).getValues().get("progress"));
        assertEquals(1, responses.get(1).getValues().get("count"));
        // the second exchange failed without a code: reported as an unknown error
        assertEquals(2, responses.get(2).getValues().get("count"));
        assertEquals("UNKNOWN_ERROR", responses.get(2).getValues().get("code"));
        // reportDone sends the fourth and last response.
        assertTrue(responses.get(3) instanceof DefaultConfig);
    }

    @Test
    public void nothingIsReportedWithoutServerOrCommand() {
        // A null server or a null command must be a silent no-op, not an exception.
        new SetupProgressReporter(null).reportCommandProgress(command(SetupCommandType.AKE), 40);
        new SetupProgressReporter(server).reportCommandProgress(null, 40);
        assertTrue(responses.isEmpty());
    }
}
