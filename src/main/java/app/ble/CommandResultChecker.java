package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for checking the status word of the given Command
 */
public final class CommandResultChecker {

    private static final Logger logger = LoggerFactory.getLogger(CommandResultChecker.class);

    private CommandResultChecker() {

    }

    /**
     * Verify whether the result of the given Command is successful.
     *
     * @param result the result to check.
     * @throws SecureElementException in case of result status not successful
     */
    public static void checkResult(final CommandResult result, final String context) {
        if (result.status() == CommandResult.Status.FAILED) {
            throw new SecureElementException(context + StringDecryptor.decrypt("", '\u009f', '\u00e3', '\u0003') + result.statusWord(),
                    result.statusWord());
        }
    }

}
