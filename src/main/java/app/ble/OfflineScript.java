package app.ble;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** APDUs the server sends to be run on the secure element in order (hex: header, then Lc and data). */
public class OfflineScript {
    private final List<ApduCommand> commands;

    private OfflineScript(List<ApduCommand> commands) {
        this.commands = commands;
    }

    public static OfflineScript fromApdus(List<String> apdus) {
        List<ApduCommand> commands = new ArrayList<>();
        if (apdus != null) {
            for (String apdu : apdus) {
                byte[] bytes = HexUtils.toBytes(apdu);
                byte[] header = Arrays.copyOf(bytes, 4);
                byte[] data = bytes.length > 5
                        ? Arrays.copyOfRange(bytes, 5, Math.min(bytes.length, 5 + (bytes[4] & 0xFF)))
                        : new byte[0];
                commands.add(new ApduCommand(header, data));
            }
        }
        return new OfflineScript(Collections.unmodifiableList(commands));
    }

    public List<ApduCommand> getCommands() {
        return commands;
    }
}
