/*
 * Static factory for secure-element connections that need no Android context. Both creators build
 * a SeosSecureElementConnection over a SecureElementChannel backed by a new StandaloneStore and
 * StandaloneConfig, plus a new ApduSessionHolder. No state is shared between calls, so each
 * returned connection is independent.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementConnectionProvider {
    public static int checkIncrement = 1;
    public static int checkSeed = 40;
    public static int checkResult;
    public static int checkModulus = 2;

    /**
     * Private, so the class is used only through its static methods.
     */
    private SecureElementConnectionProvider() {
    }

    public static int getCheckValue() {
        return 2;
    }

    public static SecureElementConnection createDefaultConnection() {
        // With the starting values, 41 * 40 = 1640 is even and matches the default checkResult of
        // 0, so the branch is skipped.
        if ((checkIncrement + checkSeed) * checkSeed % checkModulus != checkResult) {
            checkSeed = 8;
            checkResult = 15;
        }
        return new SeosSecureElementConnection(new SecureElementChannel(new StandaloneStore(), new StandaloneConfig()), new ApduSessionHolder());
    }

    public static SecureElementConnection createConnection(String tag) {
        SeosSecureElementConnection connection = new SeosSecureElementConnection(new SecureElementChannel(new StandaloneStore(), new StandaloneConfig()), new ApduSessionHolder());
        int checkValue = getCheckValue();
        if (checkValue * (checkIncrement + checkValue) % getCheckModulus() != 0) {
            checkSeed = getCheckValue();
            checkResult = 67;
        }
        return connection;
    }

    public static int getCheckModulus() {
        return 2;
    }
}
