/*
 * Turns the server's hex APDU strings into ApduCommand objects, one per string and in order.
 * fromApdus parses and checks each one, and getCommands hands out the resulting list, which cannot
 * be changed.
 */
package app.ble;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * APDUs prepared by the server to be run on the secure element as they come (hex text, one command each:
 * CLA INS P1 P2 [Lc data] [Le]).
 */
public class OfflineScript {
    private final List<ApduCommand> commands;

    private OfflineScript(List<ApduCommand> commands) {
        this.commands = Collections.unmodifiableList(commands);
    }

    public static OfflineScript fromApdus(List<String> apdus) {
        List<ApduCommand> commands = new ArrayList<>();
        for (String apdu : apdus) {
            byte[] bytes = HexUtils.toBytes(apdu);
            // Fewer than four bytes cannot hold CLA INS P1 P2.
            if (bytes.length < 4) {
                throw new IllegalArgumentException("An APDU has at least its four header bytes");
            }
            byte[] header = new byte[4];
            System.arraycopy(bytes, 0, header, 0, 4);
            byte[] data = new byte[0];
            // With exactly five bytes the fifth is Le, so only longer commands carry an Lc and
            // data. For example, 00A4040002AABB gives Lc 2 and data AABB; any bytes after the data
            // are not kept.
            if (bytes.length > 5) {
                int length = bytes[4] & 0xFF;
                if (bytes.length < 5 + length) {
                    throw new IllegalArgumentException("APDU shorter than its Lc");
                }
                data = new byte[length];
                System.arraycopy(bytes, 5, data, 0, length);
            }
            commands.add(new ApduCommand(header, data));
        }
        return new OfflineScript(commands);
    }

    public List<ApduCommand> getCommands() {
        return commands;
    }
}
