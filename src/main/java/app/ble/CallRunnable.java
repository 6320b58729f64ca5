/*
 * Adapts a ScanWorker to Runnable so that its doWork can be passed wherever a Runnable is
 * expected.
 */
package app.ble;

public final class CallRunnable implements Runnable {
    public final ScanWorker target;

    public CallRunnable(ScanWorker target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.doWork();
    }
}
