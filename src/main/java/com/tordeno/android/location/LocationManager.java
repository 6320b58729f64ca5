/*
 * Keeps one shared zone list and the set of geofence zones the device was last inside.
 * initLocationMonitoring rebuilds both from the config, hands the beacon regions to ApplicationPS,
 * and registers a single listener on every enabled location provider. Each fix, whether from that
 * listener or from checkLastKnownLocation, goes to checkLocation. checkLocation compares the fix
 * with every zone and broadcasts only changes of state. Because the state lives in the singleton,
 * every caller sees the same inside set.
 */
package com.tordeno.android.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the club's location zones (ApplicationPS.getLocationZones). Geofence zones
 * ("type|code|latitude|longitude|radius", radius in meters) are checked against each location
 * fix; entering or leaving one is sent to GeofenceBroadcastReceiver with the extras "code",
 * "entering", "latitude", "longitude" and "accuracy". Beacon zones ("beacon|code|uuid|major|minor",
 * or one of major/minor, taken as major) go to ApplicationPS.initBeacons, whose regions report
 * entries to the same receiver with the extra "beacon".
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    /** Fixes closer together than this (ms, meters) are not asked for. */
    private static final long MIN_TIME_MS = 60000;
    /**
     * Paired with MIN_TIME_MS as the minimum time and minimum distance handed to
     * requestLocationUpdates.
     */
    private static final float MIN_DISTANCE_M = 25;

    /**
     * Created lazily under the class lock in getInstance; all callers share its zones and inside
     * set.
     */
    private static LocationManager instance;

    private static class Zone {
        String code;
        double latitude;
        double longitude;
        float radius;
    }

    /**
     * Holds geofence zones only; beacon entries go to ApplicationPS instead. The list is emptied
     * and rebuilt on each initLocationMonitoring.
     */
    private final List<Zone> zones = new ArrayList<>();
    /** Codes of the geofence zones the golfer was inside at the last fix. */
    private final Set<String> inside = new HashSet<>();
    /**
     * The application context is kept when there is one, so the singleton does not hold on to the
     * Activity it was first called with.
     */
    private Context context;
    /**
     * The one listener registered on all providers; requestUpdates unregisters the previous one
     * before making a new one.
     */
    private LocationListener listener;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void initLocationMonitoring(Context context) {
        // Some contexts return null from getApplicationContext; in that case the given context is
        // kept.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationPS app = ApplicationPS.getInstance();
        if (app == null) {
            return;
        }
        // Clearing inside means the first fix after a re-init reports an entry for each zone it
        // falls in, even one the device was already inside.
        zones.clear();
        inside.clear();
        ArrayList<Region> beacons = new ArrayList<>();
        for (String entry : app.getLocationZones()) {
            // The pipe is escaped because split takes a regular expression.
            String[] p = entry.split("\\|");
            try {
                // A beacon entry needs at least four parts. With exactly four, the minor is null:
                // "beacon|GYM|uuid|7" becomes region GYM with major 7 and any minor.
                if (p[0].equals("beacon") && p.length >= 4) {
                    beacons.add(new Region(p[1], Identifier.parse(p[2]), Identifier.parse(p[3]),
                            p.length > 4 ? Identifier.parse(p[4]) : null));
                } else if (p.length >= 5) {
                    Zone zone = new Zone();
                    zone.code = p[1];
                    zone.latitude = Double.parseDouble(p[2]);
                    zone.longitude = Double.parseDouble(p[3]);
                    zone.radius = Float.parseFloat(p[4]);
                    zones.add(zone);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Skipping a malformed zone: " + entry, e);
            }
        }
        // Called even with an empty list, so ApplicationPS always receives the current beacon set.
        app.initBeacons(beacons);
        requestUpdates();
    }

    /**
     * Either permission is enough: coarse location alone still lets the zones be checked.
     */
    private boolean hasPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No listener is registered when there are no geofence zones, no location service, or no
        // permission.
        if (lm == null || zones.isEmpty() || !hasPermission(context)) {
            return;
        }
        // Without this removal, a second initLocationMonitoring would leave two listeners, and
        // every zone change would be reported twice.
        if (listener != null) {
            lm.removeUpdates(listener);
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                checkLocation(context, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The same listener is registered on each enabled provider, so fixes from all of them
        // reach checkLocation on the main thread.
        for (String provider : lm.getProviders(true)) {
            lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
        }
    }

    /**
     * Checks the device's most accurate last known fix (used by RegionJobService and
     * PassiveLocationService, which run without a listener).
     */
    @SuppressLint("MissingPermission")
    public void checkLastKnownLocation(Context context) {
        // Work started in a fresh process (the job or the service) may find nothing initialised,
        // so monitoring is set up first. With no geofence zones configured, this re-initialisation
        // happens on every call.
        if (this.context == null || zones.isEmpty()) {
            initLocationMonitoring(context);
        }
        if (!hasPermission(context)) {
            return;
        }
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Picks the fix with the smallest accuracy radius, whatever its age. E.g. a GPS fix at 8 m
        // beats a network fix at 40 m.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) {
                best = l;
            }
        }
        if (best != null) {
            checkLocation(context, best);
        }
    }

    /** Reports each zone the fix enters or leaves since the last fix. */
    void checkLocation(Context context, Location location) {
        // distanceBetween writes the distance in metres into element 0; one array is reused for
        // every zone.
        float[] distance = new float[1];
        for (Zone zone : zones) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), zone.latitude, zone.longitude, distance);
            // The boundary counts as inside: a distance exactly equal to the radius is an entry.
            boolean isInside = distance[0] <= zone.radius;
            // Set.add is true only when the code was absent, and remove only when it was present.
            // Each crossing is therefore reported once, however many fixes follow on the same
            // side.
            if (isInside && inside.add(zone.code)) {
                report(context, zone.code, true, location);
            } else if (!isInside && inside.remove(zone.code)) {
                report(context, zone.code, false, location);
            }
        }
    }

    private void report(Context context, String code, boolean entering, Location location) {
        Log.i(TAG, (entering ? "Entered " : "Left ") + code);
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.putExtra("code", code);
        intent.putExtra("entering", entering);
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        // The float accuracy is widened because the receiver reads it with getDoubleExtra, which
        // returns the default for a float extra.
        intent.putExtra("accuracy", (double) location.getAccuracy());
        context.sendBroadcast(intent);
    }
}
