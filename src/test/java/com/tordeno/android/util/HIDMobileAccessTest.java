/*
 * Tests that redeeming the club's HID invitation sets up a single mobile key, and that unlocking
 * then opens the door with the strongest signal or explains why nothing opened. Each test runs
 * against the club test server from Club, with Robolectric shadows standing in for Bluetooth, the
 * vibrator and toasts. setUp first clears the process-wide key singletons, then starts the server,
 * signs in and turns Bluetooth on. setUpKey writes an invitation code onto member 42, redeems it
 * and polls until the SDK lists exactly one key. The tests then place readers in range and check
 * each reader's open count and the latest toast.
 */
package com.tordeno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Vibrator;

import com.google.gson.JsonObject;
import com.hid.origo.api.OrigoMobileKeysApi;
import com.hid.origo.api.OrigoReaderConnectionController;
import com.hid.origo.api.ble.OrigoReader;
import com.tordeno.android.golfer.entities.MemberHIDInvitation;
import com.tordeno.android.golfer.support.Club;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import clubserver.ClubServer;
import clubserver.Json;

/** The HID mobile key: set up from the club's invitation, then opening the nearest door. */
@RunWith(RobolectricTestRunner.class)
public class HIDMobileAccessTest {
    private ClubServer server;
    private Application app;

    /** The app's key access and the SDK are process-wide: each test starts them afresh. */
    public static void resetMobileKeys() throws Exception {
        // Sets the static field named "instance" to null on both classes, so the next getInstance
        // builds a fresh object; if either field is renamed, this throws NoSuchFieldException and
        // every test fails in setUp.
        for (Class<?> c : new Class<?>[]{HIDMobileAccess.class, OrigoMobileKeysApi.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before sign-in, so no key or reader from an earlier test is still
        // present when this test starts.
        resetMobileKeys();
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // Bluetooth must be on for an unlock to reach a reader; the last test switches it off to
        // get the other message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private JsonObject member() {
        // Finds, in the server's account members array, the entry whose golfer_id is 42; setUpKey
        // adds the invitation code to this object and expects the redeem call to find it there.
        return Json.find(server.store().area("account").getAsJsonArray("members"), "golfer_id", 42);
    }

    private OrigoReaderConnectionController readers() {
        return OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
    }

    /** The HID check finds the member's invitation; the endpoint is set up and gets its key. */
    private void setUpKey() throws Exception {
        member().addProperty("hid_invitation_code", "ABCD-EFGH-IJKL-MNOP");
        MemberHIDInvitation.redeemHIDInvitation(app);
        // Setup runs asynchronously, so this polls; an exception while listing keys counts as "not
        // ready yet" rather than failing the test.
        Club.await(() -> {
            try {
                return OrigoMobileKeysApi.getInstance().getMobileKeys().listMobileKeys().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theInvitationSetsUpTheKeyAndUnlockOpensTheNearestDoor() throws Exception {
        setUpKey();
        assertNotNull(Json.str(member(), "hid_checked_at"));
        // The signal strengths are in dBm, so -48 is stronger than -82 and the clubhouse door is
        // the nearest reader; the unlock should open it once and leave the pool gate unopened.
        OrigoReader pool = new OrigoReader("Pool gate", -82);
        OrigoReader clubhouse = new OrigoReader("Clubhouse door", -48);
        readers().simulateReaderInRange(pool);
        readers().simulateReaderInRange(clubhouse);

        LauncherFactory.CreateLauncher(app, null, false, "Unlock", "", "unlockdoor").run();
        // Runs the work the unlock posted to the main thread, so the open counts and the vibration
        // are recorded before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clubhouse.opened);
        assertEquals(0, pool.opened);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void withoutAPendingInvitationNoKeyIsSetUp() throws Exception {
        // No invitation code is set, so the HID check finds nothing; the test waits for
        // hid_checked_at to show that the check ran, then confirms no HIDMobileAccess instance was
        // created.
        MemberHIDInvitation.redeemHIDInvitation(app);
        Club.await(() -> Json.str(member(), "hid_checked_at") != null);
        ShadowLooper.idleMainLooper();
        Field f = HIDMobileAccess.class.getDeclaredField("instance");
        f.setAccessible(true);
        assertNull(f.get(null));
    }

    @Test
    public void noDoorInRangeOrBluetoothOffOpensNothingAndSaysWhy() throws Exception {
        setUpKey();
        // No reader is in range yet, so the unlock opens nothing and shows the not-near-a-door
        // toast.
        HIDMobileAccess.getInstance(app).attemptUnlock();
        assertEquals("Sorry, it doesn't seem like you are near a supported door.", ShadowToast.getTextOfLatestToast());

        OrigoReader door = new OrigoReader("Clubhouse door", -50);
        readers().simulateReaderInRange(door);
        // A door is now in range but Bluetooth is off, so the door must stay unopened and the
        // toast must ask for Bluetooth instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HIDMobileAccess.getInstance(app).attemptUnlock();
        ShadowLooper.idleMainLooper();
        assertEquals(0, door.opened);
        assertEquals("It seems like you have Bluetooth disabled.  Please enable Bluetooth and try again.", ShadowToast.getTextOfLatestToast());
    }
}
