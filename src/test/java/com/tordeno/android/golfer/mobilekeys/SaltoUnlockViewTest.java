/*
 * Tests the Salto door-unlock dialog under Robolectric. JustinBle's static controls place a lock
 * in range, count openings and set the timing. setUp signs in, turns on Salto for the club, starts
 * Firebase and enables Bluetooth. unlock saves a key and runs the unlockdoor launcher action on a
 * plain FragmentActivity, and text and view then read the dialog fragment tagged salto_unlock.
 * Each unlock step advances only when the main looper is idled for JustinBle.EXCHANGE_MS or
 * SCAN_TIMEOUT_MS, so results are asserted after that idle.
 */
package com.tordeno.android.golfer.mobilekeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.MobileKey;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;
import com.saltosystems.justinmobile.sdk.ble.JustinBle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import clubserver.ClubServer;
import clubserver.Json;

/** Opening a Salto door with the member's key: found, then opened, or the error screens. */
@RunWith(RobolectricTestRunner.class)
public class SaltoUnlockViewTest {
    /**
     * Kept from setUp so a test can read the store where the main screen's key fetch recorded the
     * device.
     */
    private ClubServer server;
    private Application app;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // the club uses Salto doors (set on the first tier the app reads, so a config reload keeps it)
        ApplicationPS.getInstance().experienceConfig = new JSONObject().put("PacesetterClientSalto", true);
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app); // as the app's start does
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The main clubhouse lock starts in range. Tests move or remove it before calling unlock.
        JustinBle.placeLockInRange("clubhouse-main");
    }

    private String text(int id) {
        // Both helpers look the fragment up again on every call, so they follow whichever dialog
        // the latest unlock showed.
        SaltoUnlockView view = (SaltoUnlockView) host.getSupportFragmentManager().findFragmentByTag("salto_unlock");
        return ((TextView) view.getDialog().findViewById(id)).getText().toString();
    }

    private View view(int id) {
        SaltoUnlockView view = (SaltoUnlockView) host.getSupportFragmentManager().findFragmentByTag("salto_unlock");
        return view.getDialog().findViewById(id);
    }

    /** Opens the door the way the unlock action does, with the key stored for the member. */
    private void unlock(String keyData) {
        // A new host per call gives each attempt its own fragment manager, so an earlier dialog
        // cannot answer the lookups.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MobileKey key = new MobileKey();
        // The key data is the key id, a bar, then the lock name, matching the names passed to
        // placeLockInRange.
        key.keyData = keyData;
        key.saveForGolfer(app);
        com.tordeno.android.util.LauncherFactory.CreateLauncher(host, null, false, "", "", "unlockdoor").run();
        // Idling once lets the launcher's posted work show the dialog before anything is read from
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMembersKeyFromTheClubOpensTheDoorWhenThePhoneIsShaken() {
        int before = JustinBle.openings();
        // Opening the main screen makes the app fetch the member's key from the club. The server
        // then holds a device id for key SK-42-1.
        host = Robolectric.buildActivity(GolferMainActivity.class).setup().get();
        Club.await(() -> MobileKey.getSavedKey(app) != null);
        assertNotNull(Json.str(Json.find(server.store().area("mobilekeys").getAsJsonArray("keys"), "key_id", "SK-42-1"), "device_id"));

        // A shake starts the unlock with no launcher call. After one exchange period the dialog
        // reads Lock Opened and the opening count has grown by one.
        ApplicationPS.getInstance().hearShake();
        ShadowLooper.idleMainLooper(JustinBle.EXCHANGE_MS, TimeUnit.MILLISECONDS);
        assertEquals("Lock Opened", text(R.id.suv_top_text_view));
        assertEquals(before + 1, JustinBle.openings());
    }

    @Test
    public void aKeyTheLockRefusesOrHasRevokedIsCleared() {
        // This key names pro-shop while only clubhouse-main is in range, so the lock refuses it
        // and the saved key is removed.
        unlock("SK-42-1|pro-shop");
        ShadowLooper.idleMainLooper(JustinBle.EXCHANGE_MS, TimeUnit.MILLISECONDS);
        assertEquals("You do not have access to open this lock", text(R.id.suv_message_text_view));
        assertEquals("OK", text(R.id.suv_secondary_button));
        assertEquals(View.VISIBLE, view(R.id.suv_secondary_button).getVisibility());
        // OK on the secondary button dismisses the dialog. Idling lets the fragment removal
        // complete, so the lookup returns null.
        view(R.id.suv_secondary_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("salto_unlock"));
        assertNull(MobileKey.getSavedKey(app));

        // Placing the lock again with SK-42-1 as a second argument makes the same key come back
        // revoked, which also clears it.
        JustinBle.placeLockInRange("clubhouse-main", "SK-42-1");
        unlock("SK-42-1|clubhouse-main");
        ShadowLooper.idleMainLooper(JustinBle.EXCHANGE_MS, TimeUnit.MILLISECONDS);
        assertEquals("Your key has been revoked", text(R.id.suv_message_text_view));
        assertNull(MobileKey.getSavedKey(app));
    }

    @Test
    public void bluetoothOffOffersItsSettingsAndATimeoutOffersATryAgain() {
        // With Bluetooth off the dialog offers Turn On, and pressing it starts the system
        // Bluetooth settings.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        unlock("SK-42-1|clubhouse-main");
        assertEquals("Turn On", text(R.id.suv_action_button));
        view(R.id.suv_action_button).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With no lock in range the scan gives up after SCAN_TIMEOUT_MS. Unlike a refusal or a
        // revocation, a timeout keeps the saved key.
        JustinBle.removeLockFromRange();
        unlock("SK-42-1|clubhouse-main");
        ShadowLooper.idleMainLooper(JustinBle.SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertEquals("Timeout Reached", text(R.id.suv_top_text_view));
        assertEquals("Try Again", text(R.id.suv_action_button));
        assertNotNull(MobileKey.getSavedKey(app));

        // trying again at the door opens it, and Done then closes the dialog
        JustinBle.placeLockInRange("clubhouse-main");
        // The retry runs inside the dialog already shown, so unlock is not called again. A second
        // press of the same action button then dismisses it.
        view(R.id.suv_action_button).performClick();
        ShadowLooper.idleMainLooper(JustinBle.EXCHANGE_MS, TimeUnit.MILLISECONDS);
        assertEquals("Lock Opened", text(R.id.suv_top_text_view));
        view(R.id.suv_action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("salto_unlock"));
    }
}
