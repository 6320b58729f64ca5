/*
 * Tests check-in and check-out at the club's zones against the club server, feeding location fixes
 * through Robolectric's shadow location manager. The zones come from the app's config; one test
 * adds a beacon zone to the served config and enters its region by a direct call. Permissions
 * decide whether monitoring and the location prompt start. The last test replays a boot broadcast
 * and checks that the region job, location updates and the mobile-key scan all start again.
 * Results are read from the server's "location" and "watc" store areas, filtered to member 42.
 */
package com.tordeno.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hid.origo.api.OrigoMobileKeysApi;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.SecurePreferences;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import clubserver.ClubServer;
import clubserver.Json;

/** Checking in on arriving at the club (a zone of the config or a beacon region), and after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckInTest {
    private ClubServer server;
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        server = Club.server();
        app = RuntimeEnvironment.getApplication();
        Club.signIn(app);
        // Fine and coarse location are granted up front, since without them monitoring registers
        // no listener, as the third test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void moveTo(double latitude, double longitude) {
        // The clock moves two minutes before each fix so the once-a-minute limit never drops it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the app asks for a fix at most once a minute
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // Android counts a fix without elapsed realtime as incomplete, so both clocks are set from
        // the current shadow time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        // Idling the main looper delivers the fix to the listeners before the method returns.
        ShadowLooper.idleMainLooper();
    }

    /** The member's check-in at the location, or null. */
    private JsonObject checkIn(String code) {
        // Returns the first check-in by member 42 at the given location code, or null.
        for (JsonElement e : server.store().area("location").getAsJsonArray("check_ins")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("golfer_id").getAsInt() == 42 && code.equals(Json.str(c, "location_code"))) return c;
        }
        return null;
    }

    @Test
    public void arrivingChecksInAndShowsAtTheClubAndLeavingChecksOut() {
        // Monitoring is started directly so that listeners exist before the first fix arrives.
        ApplicationPS.getInstance().initLocationMonitoring();
        moveTo(33.4947, -111.9261); // 55 m from the clubhouse (a zone of the config)
        Club.await(() -> checkIn("CLUBHOUSE") != null);
        // checked_out_at stays 0 while the member is still inside the zone.
        assertEquals(0, checkIn("CLUBHOUSE").get("checked_out_at").getAsLong());
        Club.await(() -> Json.find(server.store().area("watc").getAsJsonArray("presence"), "golfer_id", 42) != null);
        // The check-in also marks the member present, so the location report is waited for itself.
        Club.await(() -> server.store().area("location").getAsJsonArray("location_reports").size() > 0);
        JsonObject report = server.store().area("location").getAsJsonArray("location_reports").get(0).getAsJsonObject();
        assertEquals(33.4947, report.get("latitude").getAsDouble(), 1e-6);

        // A second fix inside the zone comes first, then one 5 km out; the member must be checked
        // out, and a count of 1 check-in shows the inside fix made no new one.
        moveTo(33.4944, -111.9262); // still inside: nothing new
        moveTo(33.5400, -111.9261); // 5 km away
        Club.await(() -> checkIn("CLUBHOUSE").get("checked_out_at").getAsLong() != 0);
        int mine = 0;
        for (JsonElement e : server.store().area("location").getAsJsonArray("check_ins")) {
            if (e.getAsJsonObject().get("golfer_id").getAsInt() == 42) mine++;
        }
        assertEquals(1, mine);
    }

    @Test
    public void aClubWithABeaconZoneStartsAndTheZonesRegionChecksIn() {
        // A beacon zone with code POOL is appended to the served prod config; refetching the
        // remote config should bring the app's zone list to three.
        server.store().area("config").getAsJsonObject("prod").getAsJsonArray("PacesetterLocationZones").add(JsonParser.parseString(
                "{\"type\": \"beacon\", \"code\": \"POOL\", \"uuid\": \"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\", \"major\": 7}"));
        ApplicationPS.getInstance().getRemoteConfig();
        Club.await(() -> ApplicationPS.getInstance().getLocationZones().length == 3);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        // Bluetooth LE is reported present, and binding the scanning service returns a real
        // binder, so the main activity can start beacon monitoring.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the host binds the declared scanning service; Robolectric is handed its binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                Robolectric.setupService(BeaconService.class).onBind(null));
        // Building the main screen starts monitoring. Once a region is monitored, entering it is
        // simulated by passing it to didEnterRegion, which must produce the POOL check-in.
        Robolectric.buildActivity(GolferMainActivity.class).setup();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        Club.await(() -> !beacons.getMonitoredRegions().isEmpty());
        ApplicationPS.getInstance().didEnterRegion(beacons.getMonitoredRegions().iterator().next());
        Club.await(() -> checkIn("POOL") != null);
    }

    @Test
    public void withoutLocationAccessNothingIsWatchedAndThePromptAsksForIt() {
        // With both location permissions denied, starting monitoring must register no location
        // listener at all.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ApplicationPS.getInstance().initLocationMonitoring();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LocationPromptActivity.open(screen);
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        LocationPromptActivity activity = Robolectric.buildActivity(LocationPromptActivity.class, prompt).setup().get();
        // The allow button must request a permission. The grant is then applied and reported by
        // hand with request code 41, after which the prompt finishes and location listeners are
        // registered.
        activity.findViewById(R.id.location_prompt_allow_button).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(41, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void afterARebootZoneChecksAndTheMobileKeyStartAgain() throws Exception {
        // Mobile keys are reset and an invitation code is put in the secure preferences, so the
        // boot path has a key to start.
        com.tordeno.android.util.HIDMobileAccessTest.resetMobileKeys();
        new SecurePreferences(app, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true)
                .put("hid_invitation_code", "ABCD-EFGH-IJKL-MNOP");
        // The boot broadcast is handled on the main looper, so the looper is idled before the
        // scheduler and listeners are checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must be the region job service.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(RegionJobService.class.getName(), job.getService().getClassName());
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        assertTrue(OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController().isScanning());
    }
}
