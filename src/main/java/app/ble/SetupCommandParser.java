package app.ble;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {

    private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandClasses = new HashMap<>();

    private static String cachedString = "";

    static {
        SetupCommandParser.cachedString = StringDecryptor.decrypt(SetupCommandParser.cachedString, '\u00c5', '\u00ff', '\u0003');
        commandClasses.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandClasses.put(SetupCommandType.CDM, RunCdmSession.class);
        commandClasses.put(SetupCommandType.POLL, PollForMoreData.class);
        commandClasses.put(SetupCommandType.AKE, AkeCommand.class);
    }

    private static SetupCommandType parseCommandType(final String json) {
        final JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        return SetupCommandType.valueOf(obj.get(StringDecryptor.decrypt("", 'N', '\u009a', '\u0003')).getAsString());
    }

    public static SetupCommand parse2(final String json) {
        final SetupCommandType commandType = parseCommandType(json);

        final Class<? extends SetupCommand> cls = commandClasses.get(commandType);
        if (cls == null) {
            throw new IllegalArgumentException(StringDecryptor.decrypt("", '\u00f7', 'k', '\u0001') + commandType);
        }

        return new Gson().fromJson(json, cls);
    }
}
