/*
 * Tests CentralController with components that only record their names, a switch for whether a
 * session is in progress, and a callback that collects opening actions. One test checks that a
 * seen reader opens once while an explicit open opens again. The other checks that a reset during
 * a session waits, and that the next reset tears down in a fixed order and runs the waiting
 * callback. After that teardown, open makes no opening.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;

public class CentralControllerTest {

    private final List<OpeningTriggerAction> openings = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * The controller's session check reads this on each call, so a test can flip it between calls.
     */
    private boolean sessionInProgress;

    /**
     * Each component adds its name to calls, so the test can check which ones ran and in what
     * order.
     */
    private final CentralController.Components components = new CentralController.Components(
            new CentralController.Link() {
                @Override public void disconnect() { calls.add("disconnect"); }
                @Override public void close() { calls.add("close"); }
            },
            () -> calls.add("destroy"), () -> calls.add("retry"), () -> calls.add("clear"));

    /**
     * Runnable::run runs the controller's work at once, and the opening callback records each
     * action it is given.
     */
    private final CentralController controller = new CentralController(Runnable::run, components,
            owner -> sessionInProgress, action -> { openings.add(action); return Unit.INSTANCE; });

    private static Reader reader(String address) {
        // A static reader at -50 RSSI with no scan history. Readers differ only in address.
        return new Reader("door", address, null) {
            @Override public Movement getMovement() { return Movement.STATIC; }
            @Override public long lastScanTimeStamp() { return 0; }
            @Override public int rawRssi() { return -50; }
            @Override public int rssi() { return -50; }
            @Override public Collection<Long> scanHistory() { return Collections.emptyList(); }
        };
    }

    @Test
    public void seenReaderIsAutoOpenedOnce() {
        Reader door = reader("AA:BB");

        // The same reader seen twice opens only once, and a second reader seen with false is not
        // opened.
        controller.onReaderSeen(door, OpeningType.PROXIMITY, true);
        controller.onReaderSeen(door, OpeningType.PROXIMITY, true);
        controller.onReaderSeen(reader("CC:DD"), OpeningType.PROXIMITY, false);

        assertEquals(1, openings.size());
        assertEquals(door, openings.get(0).reader());
        assertEquals(OpeningType.PROXIMITY, openings.get(0).openingType());
        assertTrue(controller.isBusy());

        controller.open(door, OpeningType.MOTION); // an explicit opening opens again
        assertEquals(OpeningType.MOTION, openings.get(1).openingType());
    }

    @Test
    public void resetDuringSessionWaitsAndRunsItsCallbackOnTheNextReset() {
        List<String> done = new ArrayList<>();
        // While a session is in progress, reset touches no component and leaves the components
        // running, but keeps its callback.
        sessionInProgress = true;

        controller.reset(() -> { done.add("first"); return Unit.INSTANCE; });
        assertTrue(calls.isEmpty());
        assertFalse(components.getStopped());

        sessionInProgress = false;
        // Once no session runs, reset tears down in the order disconnect, destroy, close, retry,
        // clear and marks the components stopped. Only the waiting first callback has run at this
        // point.
        controller.reset(() -> { done.add("second"); return Unit.INSTANCE; });
        assertEquals(List.of("disconnect", "destroy", "close", "retry", "clear"), calls);
        assertTrue(components.getStopped());
        assertEquals(List.of("first"), done);

        // After the teardown, an explicit open adds no opening.
        controller.open(reader("AA:BB"), OpeningType.PROXIMITY);
        assertTrue(openings.isEmpty());
    }
}
