package app.ble;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.ArrayList;
import java.util.List;

/** The responses of an offline script's APDUs, in order, as hex text for the acknowledgement sent to the server. */
public class ScriptExecutionResult {
    private final List<ApduResult> results;

    public ScriptExecutionResult(List<ApduResult> results) {
        this.results = new ArrayList<>(results);
    }

    public List<String> getResponseApdus() {
        List<String> apdus = new ArrayList<>();
        for (ApduResult result : results) {
            apdus.add(HexUtils.toHex(result.toBytes()));
        }
        return apdus;
    }
}
