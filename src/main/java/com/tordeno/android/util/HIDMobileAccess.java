/*
 * Runs the Origo mobile keys lifecycle as a single shared instance, from startup through endpoint
 * setup to BLE and NFC door opening. getInstance creates the instance once and calls
 * applicationStartup. That initializes the API with a scan configuration, starts mobile keys,
 * registers reader and HCE connection listeners, and begins scanning. When the startup transaction
 * completes, the endpoint is either set up with a stored invitation code or updated. A completed
 * setup chains into an update, and a completed update enables HCE and restarts scanning when the
 * app is in the foreground. attemptUnlock uses the closest-lock trigger, and onLockInRange reports
 * back when no door is near.
 */
package com.tordeno.android.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.hid.origo.api.OrigoApiConfiguration;
import com.hid.origo.api.OrigoMobileKeys;
import com.hid.origo.api.OrigoMobileKeysApi;
import com.hid.origo.api.OrigoMobileKeysCallback;
import com.hid.origo.api.OrigoMobileKeysException;
import com.hid.origo.api.OrigoMobileKeysProgressCallback;
import com.hid.origo.api.OrigoProgressEvent;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.OrigoReaderConnectionInfoType;
import com.hid.origo.api.ble.OrigoOpeningResult;
import com.hid.origo.api.ble.OrigoOpeningStatus;
import com.hid.origo.api.ble.OrigoOpeningTrigger;
import com.hid.origo.api.ble.OrigoOpeningType;
import com.hid.origo.api.ble.OrigoReader;
import com.hid.origo.api.ble.OrigoReaderConnectionCallback;
import com.hid.origo.api.ble.OrigoReaderConnectionListener;
import com.hid.origo.api.ble.OrigoRssiSensitivity;
import com.hid.origo.api.ble.OrigoScanConfiguration;
import com.hid.origo.api.ble.OrigoScanMode;
import com.hid.origo.api.ble.OrigoTapOpeningTrigger;
import com.hid.origo.api.ble.OrigoTwistAndGoOpeningTrigger;
import com.hid.origo.api.hce.OrigoHceConnectionCallback;
import com.hid.origo.api.hce.OrigoHceConnectionListener;

/**
 * Acts as the factory through which keys, the reader controller and the scan configuration are
 * reached. It also serves as the in-range listener of its own closest-lock trigger.
 */
public class HIDMobileAccess implements MobileKeysApiFactory, HIDMobileAccessClosestLockTrigger.LockInRangeListener {
    private String TAG = "HIDMobileAccess";

    public Context context;

    /**
     * Holds the one shared instance. The first context passed to getInstance is kept for its whole
     * life.
     */
    private static HIDMobileAccess instance;

    private OrigoMobileKeysApi mobileKeysApi;

    /**
     * The trigger gets this object as its listener. The same trigger object is placed in the scan
     * configuration and used by attemptUnlock.
     */
    private HIDMobileAccessClosestLockTrigger closestLockTrigger = new HIDMobileAccessClosestLockTrigger(this);

    private static final int LOCK_SERVICE_CODE = 2;

    protected HIDMobileAccess() {

    }
    /**
     * Later calls ignore c and return the first instance. instance is assigned before startup
     * runs, so if startup throws, the next call returns it without retrying.
     */
    public static HIDMobileAccess getInstance(Context c) {
        if (instance == null) {
            instance = new HIDMobileAccess();
            instance.context = c;
            instance.applicationStartup();
        }
        return instance;
    }

    /**
     * Order matters. The API must be initialized before getMobileKeys or the controller can be
     * used, because mobileKeysApi stays null until then.
     */
    public void applicationStartup() {
        Log.d(TAG,"applicationStartup()");
        // initializeMobileKeysApi calls getScanConfiguration, which needs context. That is why
        // getInstance sets context before calling this method.
        initializeMobileKeysApi();
        final OrigoMobileKeysCallback mobileKeysCallback = getMobileKeysStartupCallback();
        // The callback decides between endpoint setup and update once this startup transaction
        // finishes.
        getMobileKeys().applicationStartup(mobileKeysCallback);
        final OrigoReaderConnectionCallback myConnectionCallback = new OrigoReaderConnectionCallback(context);
        myConnectionCallback.registerReceiver(getReaderConnectionListener());
        final OrigoHceConnectionCallback hceConnectionCallback = new OrigoHceConnectionCallback(context);
        hceConnectionCallback.registerReceiver(getHceConnectionListener());
        // Scanning starts immediately here, without the foreground check that the endpoint-update
        // callback applies.
        getReaderConnectionController().startScanning();
    }

    /**
     * Gets the BLE scan configuration (OrigoScanConfiguration)
     * with tap, twist-and-go and closest-lock opening triggers, background scanning,
     * high RSSI sensitivity and performance-optimized scan mode.
     * @return BLE scan configuration (OrigoScanConfiguration)
     *
     */
    @Override
    public OrigoScanConfiguration getScanConfiguration()
    {
        Log.d(TAG,"getScanConfiguration()");
        //////////////////////////////////////////////////////
        // Builder for default scan configuration
        //////////////////////////////////////////////////////
        final OrigoOpeningTrigger [] openingTriggers = new OrigoOpeningTrigger[] { new OrigoTapOpeningTrigger(context),
                new OrigoTwistAndGoOpeningTrigger(context),
                closestLockTrigger
        };
        final OrigoScanConfiguration.Builder mBuilder = new OrigoScanConfiguration.Builder(openingTriggers, LOCK_SERVICE_CODE);
        final OrigoScanConfiguration origoBleScanConfiguration = mBuilder
                .setAllowBackgroundScanning(true)
                .setRssiSensitivity(OrigoRssiSensitivity.HIGH)
                .build();
        // The scan mode is set on the built configuration because the builder chain above only
        // sets background scanning and sensitivity.
        origoBleScanConfiguration.setScanMode(OrigoScanMode.OPTIMIZE_PERFORMANCE);

        return origoBleScanConfiguration;
    }

    @Override
    public OrigoMobileKeys getMobileKeys() {
       return mobileKeysApi.getMobileKeys();
    }

    private void initializeMobileKeysApi() {
        Log.d(TAG,"initializeMobileKeysApi()");
        OrigoApiConfiguration configuration = new OrigoApiConfiguration.Builder()
                .setApplicationId("YOUR_HID_APPLICATION_ID")
                .setApplicationDescription("Example app")
                .build();

        // mobileKeysApi is assigned here first. getMobileKeys and getReaderConnectionController
        // dereference it and would fail before this runs.
        this.mobileKeysApi = OrigoMobileKeysApi.getInstance();
        this.mobileKeysApi.initialize(context, configuration, getScanConfiguration(), TAG);
        boolean isMobileKeysApiInitialized = mobileKeysApi.isInitialized();
        // A failed initialization throws IllegalStateException out of applicationStartup and
        // getInstance.
        if (!isMobileKeysApiInitialized)
            throw new IllegalStateException();
    }

    public OrigoMobileKeysCallback getMobileKeysStartupCallback()
    {
        return new OrigoMobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                try {
                    boolean isEndpointSetup = getMobileKeys().isEndpointSetupComplete();
                    // An endpoint that is already set up only needs an update. Otherwise it is
                    // registered with the invitation code stored in secure preferences under
                    // hid_invitation_code.
                    if (isEndpointSetup) {
                        Log.d(TAG, "isEndpointSetupComplete() = true, call endpointUpdate()");
                        getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
                    } else {
                        Log.d(TAG, "isEndpointSetupComplete() = false, call endpointSetup()");
                        String invitationCode = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true).getString("hid_invitation_code");
                        getMobileKeys().endpointSetup(getEndpointSetupCallback(), invitationCode);
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Bad stuff happened in handleMobileKeysTransactionCompleted(): " + e, e);
                }
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e)
            {
                Log.e(TAG, "Bad stuff happened, currently in handleMobileKeysTransactionFailed(): " + e, e);
            }
        };
    }

    /**
     * A successful setup is followed straight away by an endpoint update, so newly issued keys are
     * fetched in the same run.
     */
    private  OrigoMobileKeysCallback getEndpointSetupCallback() {
        return new OrigoMobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                Log.d(TAG, "In handleMobileKeysTransactionCompleted()");
                getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e) {
                Log.e(TAG,"Bad stuff happened, currently in handleMobileKeysTransactionFailed(): " + e, e);
            }
        };
    }
    /**
     * Progress events are ignored. Only completion triggers HCE and scanning, and failure is only
     * logged.
     */
    private OrigoMobileKeysProgressCallback getEndpointUpdateCallback()
    {
        return new OrigoMobileKeysProgressCallback() {

            @Override
            public void handleMobileKeysTransactionProgress(OrigoProgressEvent progressEvent) {
            }

            @Override
            public void handleMobileKeysTransactionCompleted() {
                Log.d(TAG,"From getEndpointUpdateCallback(), call startScanning()");
                OrigoReaderConnectionController origoReaderConnectionController = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
                // HCE is enabled regardless of whether the app is in the foreground. Only the BLE
                // scan below depends on it.
                origoReaderConnectionController.enableHce();

                // From Android O on, only start scanning while the app is in the foreground or visible
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills in this process's importance, which the check below
                    // compares.
                    ActivityManager.getMyMemoryState(appProcessInfo);

                    if(appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                    {
                        // In the background, scanning is left as it is and nothing in this
                        // callback retries it.
                        return;
                    }
                }
                origoReaderConnectionController.startScanning();
            }

            @Override
            public void handleMobileKeysTransactionFailed(OrigoMobileKeysException e) {
                Log.d(TAG,"handleMobileKeysTransactionFailed()");
            }

        };
    }

    private OrigoReaderConnectionListener getReaderConnectionListener()
    {
        return new OrigoReaderConnectionListener() {
            @Override
            public void onReaderConnectionOpened(OrigoReader reader, OrigoOpeningType originalType) {
                Log.d(TAG, "onReaderConnectionOpened");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 300 milliseconds
                v.vibrate(300);
            }

            @Override
            public void onReaderConnectionClosed(OrigoReader reader, OrigoOpeningResult
                    closedStatus) {
                Log.d(TAG,"onReaderConnectionClosed");
            }

            @Override
            public void onReaderConnectionFailed(OrigoReader reader, OrigoOpeningType
                    type, OrigoOpeningStatus failStatus) {
                //Connection failed or was canceled
                Log.d(TAG,"onReaderConnectionFailed");
            }

        };
    }

    private OrigoHceConnectionListener getHceConnectionListener()
    {
        return new OrigoHceConnectionListener() {

            @Override
            public void onHceSessionOpened() {
                Log.d(TAG,"onHceSessionOpened");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 300 milliseconds
                    v.vibrate(300);

            }

            @Override
            public void onHceSessionInfo(OrigoReaderConnectionInfoType
                                                 origoReaderHceConnectionInfoType) {
                Log.d(TAG,"onHceSessionInfo:" + origoReaderHceConnectionInfoType);
            }

            @Override
            public void onHceSessionClosed(int i) {
                Log.d(TAG,"onHceSessionClosed");
            }

        };
    }

    @Override
    public OrigoReaderConnectionController getReaderConnectionController() {
        // Like getMobileKeys, this needs initializeMobileKeysApi to have run first.
        return mobileKeysApi.getOrigiReaderConnectionController();
    }

    /**
     * Refreshes the keys on demand. On success the update callback enables HCE and, in the
     * foreground, restarts scanning.
     */
    public void updateEndpoint() {
        Log.i(TAG,"In updateEndpoint()");
        getMobileKeys().endpointUpdate(getEndpointUpdateCallback());
    }

    public void attemptUnlock() {

        OrigoMobileKeys m = getMobileKeys();
        try {
            // With no keys yet, an endpoint update is requested and a checklist toast asks the
            // user to check connectivity, restart the app and enable Bluetooth and location.
            if (m.listMobileKeys().size() > 0) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                @SuppressLint("MissingPermission") boolean isBluetoothEnabled = (bluetooth != null && bluetooth.isEnabled());

                NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(context);

                @SuppressLint("MissingPermission") boolean isNfcEnabled = (mAdapter != null && mAdapter.isEnabled());

                // Opening by nearest reader needs Bluetooth. When it is off, a toast explains this
                // and no opening is tried.
                if (isBluetoothEnabled) {
                    // Results of this attempt come back through onLockInRange, since the trigger
                    // was built with this object as its listener.
                    closestLockTrigger.openClosestReader();
                } else {
                    Toast toast = Toast.makeText(context, "It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", Toast.LENGTH_LONG);
                    // Every toast in this class appears at the top centre, 50 pixels down, so it
                    // is less likely to overlap the bottom of the screen.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                    toast.show();
                }


            } else {
                updateEndpoint();
                Toast toast = Toast.makeText(context, "1. Do you have an internet connection?\n2. Close and re-open the app.\n3. Be sure Bluetooth and location services are enabled.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
            }
        } catch (SecurityException se) {
            Toast toast = Toast.makeText(context, "It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        } catch (Exception e) {
            // Any other failure shows its message in brackets. An exception without a message
            // shows "(null)".
            Toast toast = Toast.makeText(context, "Sorry, something went wrong. (" + e.getMessage() + ")", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        }
    }

    @Override
    public void onLockInRange(boolean isLockInRange) {
        // Only a negative result is reported to the user. A lock in range produces no message
        // here.
        if (!isLockInRange) {
            Toast toast = Toast.makeText(context, "Sorry, it doesn't seem like you are near a supported door.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();
        }
    }
}
