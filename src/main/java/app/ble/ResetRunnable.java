/*
 * Runs one of two shutdown paths on the controller. When its gate allows, a soft reset clears
 * state, marks it busy and finishes with the supplied callback. Otherwise a full teardown
 * disconnects, stops and releases the scanner, Bluetooth link, retry and listener, then notifies.
 */
package app.ble;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetRunnable implements Runnable {
    public final CentralController owner;
    public final Function0 callback;

    public ResetRunnable(CentralController owner, Function0 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (CentralController.getGate(owner).allows(owner)) {
            CentralController.resetState(owner);
            CentralController.setBusy(owner, true);
            CentralController.finish(owner, callback);
        } else {
            owner.getComponents().getBluetooth().disconnect();
            CentralController.resetState(owner);
            CentralController.Components components = owner.getComponents();
            components.setStopped(true);
            components.getScanner().destroy();
            components.getBluetooth().close();
            components.getRetry().reset();
            components.getListener().clear();
            Function0 callback = CentralController.getCallback(owner);
            // The controller's stored callback is used first. This task's own callback runs only
            // when none is stored or the stored one returned null.
            if (callback == null || (Unit) callback.invoke() == null) {
                Function0 callback2 = this.callback;
                if (callback2 != null)
                    callback2.invoke();
            }
        }
    }
}
