/*
 * Stand-in for the HID Origo mobile-keys SDK (com.hid.origo.api), which no public repository
 * serves: only the types and members the app calls, behaving as the SDK on a phone near a reader
 * would. Written from the app's calls (util.HIDMobileAccess and its closest-lock trigger).
 */
package com.hid.origo.api;

import com.hid.origo.api.ble.OrigoOpeningResult;
import com.hid.origo.api.ble.OrigoOpeningStatus;
import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;
import com.hid.origo.api.ble.OrigoReaderConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning for readers and opening them. The readers around the phone are the device side: a run
 * puts one in range with {@link #simulateReaderInRange}, as walking up to a door would.
 */
public class OrigoReaderConnectionController {
    private final OrigoMobileKeysApi api;
    private boolean scanning;
    private boolean hceEnabled;
    private final List<OrigoReader> readersAround = new ArrayList<>();
    private final List<OrigoReaderConnectionListener> listeners = new ArrayList<>();

    OrigoReaderConnectionController(OrigoMobileKeysApi api) {
        this.api = api;
    }

    public void startScanning() {
        if (!api.isInitialized()) {
            throw new IllegalStateException("SDK not initialized");
        }
        scanning = true;
    }

    public void enableHce() {
        hceEnabled = true;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isHceEnabled() {
        return hceEnabled;
    }

    /** Device side: a reader comes within the phone's radio range. */
    public void simulateReaderInRange(OrigoReader reader) {
        readersAround.add(reader);
    }

    /** Device side: every reader is out of range again. */
    public void simulateReadersOutOfRange() {
        readersAround.clear();
    }

    /** The readers a running scan sees; none while not scanning. */
    public List<OrigoReader> readersInRange() {
        return scanning ? new ArrayList<>(readersAround) : new ArrayList<>();
    }

    public void addListener(OrigoReaderConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens a reader for a trigger of the scan configuration: the connection opens, the key is
     * presented, then the connection closes with the result (or fails when no key is held or the
     * reader has gone).
     */
    public void open(OrigoOpeningTrigger trigger, final OrigoReader reader, final OrigoOpeningType type) {
        if (api.getScanConfiguration() == null || !api.getScanConfiguration().hasTrigger(trigger)) {
            throw new IllegalStateException("trigger is not part of the scan configuration");
        }
        OrigoMobileKeysApi.post(() -> {
            List<OrigoReaderConnectionListener> current = new ArrayList<>(listeners);
            boolean hasKey;
            try {
                hasKey = !api.getMobileKeys().listMobileKeys().isEmpty();
            } catch (OrigoMobileKeysException e) {
                hasKey = false;
            }
            if (!scanning || !readersAround.contains(reader)) {
                for (OrigoReaderConnectionListener l : current) l.onReaderConnectionFailed(reader, type, OrigoOpeningStatus.OUT_OF_RANGE);
                return;
            }
            if (!hasKey) {
                for (OrigoReaderConnectionListener l : current) l.onReaderConnectionFailed(reader, type, OrigoOpeningStatus.NO_KEY);
                return;
            }
            for (OrigoReaderConnectionListener l : current) l.onReaderConnectionOpened(reader, type);
            reader.opened++;
            for (OrigoReaderConnectionListener l : current) l.onReaderConnectionClosed(reader, new OrigoOpeningResult(type, OrigoOpeningStatus.SUCCESS));
        });
    }
}
