/*
 * Stand-in for the Salto JustinMobile SDK (com.saltosystems.justinmobile.sdk), which no public
 * repository serves: only the types and members the app calls (golfer.mobilekeys.SaltoUnlockView),
 * behaving as the SDK on a phone near a Salto lock would.
 */
package com.saltosystems.justinmobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.saltosystems.justinmobile.sdk.exceptions.JustinException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;
import com.saltosystems.justinmobile.sdk.model.Result;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens Salto locks over Bluetooth. The lock near the phone is the device side: a run places one
 * with {@link #placeLockInRange}, as walking up to a door would.
 */
public class JustinBle {
    /** How long a scan looks for a lock before giving up (error 410). */
    public static final long SCAN_TIMEOUT_MS = 10000;
    /** The time the phone and the lock take to talk once the lock is found. */
    public static final long EXCHANGE_MS = 1500;

    private static JustinBle instance;
    private static String lockInRange;
    private static final Set<String> lockBlacklist = new HashSet<>();
    private static int openings;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized JustinBle getInstance(Context context) {
        if (instance == null) {
            instance = new JustinBle();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /** Device side: a lock with this id is in range; the key ids it refuses as revoked are listed. */
    public static void placeLockInRange(String lockId, String... revokedKeyIds) {
        lockInRange = lockId;
        lockBlacklist.clear();
        lockBlacklist.addAll(Arrays.asList(revokedKeyIds));
    }

    /** Device side: no lock in range. */
    public static void removeLockFromRange() {
        lockInRange = null;
        lockBlacklist.clear();
    }

    /** Device side: how often the lock in range has opened. */
    public static int openings() {
        return openings;
    }

    public void startOpening(final MobileKey key, final IJustinBleResultAndDiscoverCallbacks callbacks) throws JustinException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new JustinException(404, "Bluetooth is not available on this device.");
        }
        if (!adapter.isEnabled()) {
            handler.post(() -> callbacks.onFailure(new JustinException(403, "Bluetooth is turned off.")));
            return;
        }
        final String lock = lockInRange;
        if (lock == null) {
            handler.postDelayed(() -> callbacks.onFailure(new JustinException(410, "No lock found.")), SCAN_TIMEOUT_MS);
            return;
        }
        handler.post(callbacks::onPeripheralFound);
        handler.postDelayed(() -> {
            int answer;
            if (lockBlacklist.contains(key.getKeyId())) {
                answer = 11;
            } else if (!key.opens(lock)) {
                answer = 3;
            } else {
                answer = 1;
                openings++;
            }
            callbacks.onSuccess(new Result(answer));
        }, EXCHANGE_MS);
    }

    /** Stops the running opening: the scan ends and its callbacks no longer come. */
    public void stopOpening() {
        handler.removeCallbacksAndMessages(null);
    }
}
