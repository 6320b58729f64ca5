package app.ble;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

/**
 * Opens a session on the mobile key's ADF and reads the OTP counter or OTP value.
 */
public class OtpReader {
    private final SeosSessionManager sessionOpener;
    private final MobileKey mobileKey;

    public OtpReader(SeosSessionManager sessionOpener, MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    public long readOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters.Builder parametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            SessionParameters sessionParameters = parametersBuilder.build();

            session = sessionOpener.establishSession(sessionParameters);

            CommandResult commandResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            CommandResultChecker.checkResult(commandResult, StringDecoder.decodeString("", (char) 175, '\u0081', (char) 3));

            if (!commandResult.hasResponseData()) {
                throw new SecureElementException(new StringBuilder(StringDecoder.decodeString("", (char) 183, (char) 211, (char) 3)).append(mobileKey).toString());
            }

            OtpCounter otpCounter = (OtpCounter) commandResult.responseData();

            return otpCounter.counter();

        } finally {
            if (session != null)
                session.close();
        }
    }

    public String readOtpValue() throws SessionException {
        Session session = null;
        try {
            SessionParameters.Builder parametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));
            SessionParameters sessionParameters = parametersBuilder.build();

            session = sessionOpener.establishSession(sessionParameters);

            CommandResult commandResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            CommandResultChecker.checkResult(commandResult, StringDecoder.decodeStringAlt("", 'l', (char) 3));

            if (!commandResult.hasResponseData()) {

                throw new SecureElementException(new StringBuilder(StringDecoder.decodeString("", (char) 131, 'O', '\u0000')).append(mobileKey).toString());
            }
            OtpValue otpValue = (OtpValue) commandResult.responseData();

            return otpValue.formatted();

        } finally {
            if (null != session)
                session.close();
        }
    }
}
