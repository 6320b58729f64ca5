package app.ble;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServerEnvironment extends Environment {
    private static final int MAX_CODE = 15;
    private static final ServerEnvironment STAGING = new ServerEnvironment(EncodedStrings.decode("", '\u00b6', '\u0001'), EncodedStrings.decodeKeyed("", '\u0016', '\u00e5', '\u0001'), 1, EncodedStrings.decodeKeyed("", 'y', '\u00b0', '\u0002'));
    private static final ServerEnvironment ENVIRONMENT_CODE_2 = new ServerEnvironment(EncodedStrings.decodeKeyed("", '\u0099', 'R', '\u0002'), EncodedStrings.decodeKeyed("", '\u00eb', '/', '\u0001'), 2, EncodedStrings.decode("", 'l', '\u0003'));
    private static final ServerEnvironment ENVIRONMENT_CODE_3 = new ServerEnvironment(EncodedStrings.decode("", 'a', '\0'), EncodedStrings.decodeKeyed("", '\u00d1', '&', '\u0002'), 3, EncodedStrings.decodeKeyed("", 'Q', '\u0093', '\u0002'));
    private static final ServerEnvironment ENVIRONMENT_CODE_6 = new ServerEnvironment(EncodedStrings.decodeKeyed("", '\u009c', 'H', '\u0001'), EncodedStrings.decode("", 'T', '\u0002'), 6, EncodedStrings.decodeKeyed("", '\u009c', '\u00cf', '\0'));
    public static final List<Environment> ALL_ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(new Environment[]{PROD, INTEGRATION, ENVIRONMENT_CODE_6, STAGING, ENVIRONMENT_CODE_2, ENVIRONMENT_CODE_3}));

    private ServerEnvironment(String str, String str2, int i, String str3) {
        super(str, str2, i, str3);
    }

    public ServerEnvironment(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    public static Environment fromDisplayName(String str) {
        Environment environment = Environment.NONE;
        for (Environment environment2 : ALL_ENVIRONMENTS) {
            if (environment2.displayName().equals(str)) {
                environment = environment2;
            }
        }
        return environment;
    }

    public static void checkCode(int i, Environment environment) throws ApiException {
        if (i != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static Environment fromCode(int i) {
        if (i == 4) {
            throw new IllegalArgumentException(EncodedStrings.decode("", '~', '\0'));
        } else if (i < 0 || i > MAX_CODE) {
            throw new IllegalArgumentException(EncodedStrings.decode("", '~', '\0'));
        } else {
            Environment environment = null;
            for (Environment environment2 : ALL_ENVIRONMENTS) {
                if (environment2.code() == i) {
                    environment = environment2;
                }
            }
            if (environment != null) {
                return environment;
            }
            StringBuilder sb = new StringBuilder(EncodedStrings.decodeKeyed("", '\u00cf', '\u00bf', '\u0001'));
            sb.append(i);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    public static void checkInvitationCode(Environment environment, String str) throws ApiException {
        checkCode(InvitationCode.environmentFromCode(str), environment);
    }

    public static Environment fromInvitationCode(String str) throws ApiException {
        try {
            return fromCode(InvitationCode.environmentFromCode(str));
        } catch (IllegalArgumentException unused) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static void checkEndpoint(Environment environment, EndpointInfo endpointInfo) throws ApiException {
        if (!endpointInfo.isPersonalized()) {
            return;
        }
        if (endpointInfo.bщ04490449щ0449щ() != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }
}
