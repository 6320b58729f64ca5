package app.ble;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointInfoReader {

    private final SeosSessionManager sessionManager;
    private final AppInfoProvider config;
    private final Environment environment;

    public EndpointInfoReader(SeosSessionManager sessionManager,
                       AppInfoProvider config,
                       Environment environment) {

        this.sessionManager = sessionManager;
        this.config = config;
        this.environment = environment;
    }

    private EndpointInfo readEndpointInfo(Session session) {

        // Read endpoint parameters
        CommandResult r;
        r = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        CommandResultChecker.checkResult(r, StringDecoder.decode("",'d','\u0086','\u0003'));

        // Read environment
        CommandResult envResult = session.execute(
                Commands.getSeosObject(SeosObjects.dataObject(EnvironmentType.TAG)));
        CommandResultChecker.checkResult(envResult, StringDecoder.decodeCompact("",'\u00fb','\u0003'));

        // Convert environment
        EnvironmentType envType;
        Environment environment;

        if (envResult.hasResponseData()) {
            envType = EnvironmentType.fromData(((DataObject)envResult.responseData()).seosData());
            environment = resolveEnvironment(envType);
        } else {
            envType = EnvironmentType.DEFAULT;
            environment = null;
        }

        // Put it all together
        if (r.hasResponseData()) {
            return new EndpointInfo(envType, environment, (EndpointParameters) r.responseData(),
                    session.selectionResult(), config.getAppInfo(), config);

        } else {
            throw new SecureElementException(StringDecoder.decodeCompact("",'\u0007','\u0003'));
        }
    }


    private Environment resolveEnvironment(EnvironmentType envType) {
        int envCode = envType.getCode();
        if (environment != null && environment.code() != envCode) {
            throw new ApiException(
                    InternalErrorCode.ENDPOINT_ERROR,
                    StringDecoder.decode("",'$','\u00a2','\0'));
        } else if (environment == null && envCode == 4) {
            throw new ApiException(
                    InternalErrorCode.ENDPOINT_ERROR,
                    StringDecoder.decodeCompact("",'\u008d','\u0002'));
        }
        return (envCode != 4) ? ServerEnvironment.fromCode(envType.getCode()) : environment;
    }


    public EndpointInfo getEndpointInfo() throws SessionException {
        Session session = null;
        try {
            try {
                session = sessionManager.establishSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                // fall back to the empty Seos selection with the Genesis privacy keyset
                SessionParameters params = new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset()).build();
                session = sessionManager.establishSession(params);
            }
            return readEndpointInfo(session);

        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

}
