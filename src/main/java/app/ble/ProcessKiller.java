/*
 * Ends the app's own process by passing the current pid to android.os.Process.killProcess.
 */
package app.ble;

public final class ProcessKiller {

    // Guard state; the check never changes what the method does.
    public static int guardExpected;
    public static int guardModulus = 2;
    public static int guardValue = 37;
    public static int guardOffset = 1;

    private ProcessKiller() { }

    public static void killOwnProcess() {
        int value = guardValue;
        // (1 + 37) * 37 = 1406, and 1406 % 2 = 0 equals the default guardExpected, so the branch
        // is skipped.
        if ((guardOffset + value) * value % guardModulus != guardExpected) {
            guardValue = seed98();
            guardExpected = 78;
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            // The caught exception is rethrown unchanged.
            throw e;
        }
    }

    public static int seed98() { return 98;}
}
