package app.ble;

/**
 * The second step [DebugGuard] runs in the middle of its own check. Its one caller passes nothing and uses no
 * result, so nothing shows what it would look at: it does no work here.
 */
final class SecondaryGuard {

    private SecondaryGuard() {
    }

    static void check() {
    }
}
