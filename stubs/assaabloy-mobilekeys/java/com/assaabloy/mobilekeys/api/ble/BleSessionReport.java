// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The record of one BLE session with a reader, opened by a trigger: what happened in it, in order, each entry the
 * time it was seen and what was seen (a state, a fragment, the reader's end-of-transaction answer, a message).
 */
public class BleSessionReport {
    /** One thing seen in the session. */
    public static final class Entry {
        public final long time;
        public final String kind;
        public final Object value;

        Entry(String kind, Object value) {
            this.time = System.currentTimeMillis();
            this.kind = kind;
            this.value = value;
        }
    }

    private final OpeningTriggerAction trigger;
    private final List<Entry> entries = new ArrayList<>();

    public BleSessionReport(OpeningTriggerAction trigger) {
        this.trigger = trigger;
    }

    public OpeningTriggerAction trigger() {
        return trigger;
    }

    public synchronized List<Entry> entries() {
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    private synchronized void add(String kind, Object value) {
        entries.add(new Entry(kind, value));
    }

    public void onDisconnect(SessionState state) {
        add("disconnect", state);
    }

    public void fragmentReceived(byte[] data) {
        add("received", data.clone());
    }

    public void sendingFragment(byte[] data) {
        add("sent", data.clone());
    }

    public void onEotReceived(Object eot) {
        add("eot", eot);
    }

    public void onClose() {
        add("close", null);
    }

    public void logEvent(String message) {
        add("event", message);
    }

    public void onTimeout(Object command) {
        add("timeout", command);
    }
}
