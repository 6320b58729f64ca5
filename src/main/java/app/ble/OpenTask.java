/*
 * Deferred open of a reader. When run, it opens the reader through the controller with the stored
 * opening type, but only if autoOpen is set and the reader is not yet opened.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

public final class OpenTask implements Runnable {
    public final CentralController owner;
    public final boolean autoOpen;
    public final Reader reader;
    public final OpeningType openingType;

    public OpenTask(CentralController owner, boolean autoOpen, Reader reader, OpeningType openingType) {
        this.owner = owner;
        this.autoOpen = autoOpen;
        this.reader = reader;
        this.openingType = openingType;
    }

    @Override
    public final void run() {
        // The opened check runs when the task runs, not when it is built, so an open that happened
        // while the task waited prevents a second one.
        if (!CentralController.isOpened(owner, reader) && autoOpen) {
            owner.open(reader, openingType);
        }
    }
}
