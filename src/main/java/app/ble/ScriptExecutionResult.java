package app.ble;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.ArrayList;
import java.util.List;

/** The results of an offline script, one per APDU, as the server reads them back (hex). */
public class ScriptExecutionResult {
    private final List<ApduResult> results;

    public ScriptExecutionResult(List<ApduResult> results) {
        this.results = results;
    }

    public List<String> getResponseApdus() {
        List<String> apdus = new ArrayList<>();
        for (ApduResult result : results) {
            apdus.add(HexUtils.toHex(result.toBytes()));
        }
        return apdus;
    }
}
