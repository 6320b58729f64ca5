/*
 * Holds the single Otto Bus, created with ThreadEnforcer.ANY, so events may be posted and handlers
 * registered from any thread.
 */
package com.tordeno.android.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The app's one event bus. */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus get() {
        return BUS;
    }
}
