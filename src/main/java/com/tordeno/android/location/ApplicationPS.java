/*
 * Acts as the process-wide application object. It loads a JSON configuration, which is cached in
 * shared preferences, seeded from a raw resource and later replaced by a remote copy. From that
 * configuration it answers layered lookups of flags, strings, arrays, fonts, colors and menu
 * actions. Lookups usually try an experience overlay first, then an organization sub-object, then
 * a fixed nested object, then the top level, and finally fall back to Android resources. It also
 * tracks the current activity through lifecycle callbacks; this gates shake-triggered launches and
 * beacon setup. It starts location monitoring, sends locations and analytics through WebRequest,
 * and builds local notifications, while other code reaches it through the static instance set in
 * onCreate.
 */
package com.tordeno.android.location;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.MemberState;
import com.tordeno.android.golfer.NotificationReceiver;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;
import com.squareup.seismic.ShakeDetector;

import io.branch.referral.Branch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object receives process lifecycle events, beacon region events, per-activity lifecycle
 * events and shake events, and every handler acts on the shared fields below.
 */
public class ApplicationPS extends MultiDexApplication implements LifecycleObserver,  BeaconConsumer, BootstrapNotifier, Application.ActivityLifecycleCallbacks, ShakeDetector.Listener {

    /**
     * Assigned in initBeacons only when a non-empty region list is passed, so it stays null until
     * then.
     */
    private BeaconManager beaconManager;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * Non-null while beacon region monitoring is running; stopBeaconMonitoring disables it and
     * sets it back to null.
     */
    private RegionBootstrap regionBootstrap;

    /**
     * The active configuration. It starts from the cached or bundled local copy and is replaced as
     * a whole when a non-empty remote copy arrives; every lookup treats null as absent.
     */
    public JSONObject config;
    /**
     * Loaded only when the slow-locations flag is true; in that mode getLocationZones reads zones
     * from here instead of from config.
     */
    public JSONObject locationConfig;
    /**
     * Highest-precedence overlay for getBool, getStringJ, getStringArray, getDictionary, configHas
     * and the menu builders; this class reads it but never assigns it.
     */
    public JSONObject experienceConfig;
    /**
     * Read from the debug_mode_on preference at startup. It selects the test config endpoints
     * instead of prod and turns on debugNotification.
     */
    public Boolean degubEnabled = false;
    public Boolean isRemoteConfig = false;
    /**
     * Held in memory only, so it is null after every process start and the first
     * getConditionalRemoteConfig call in a process always fetches.
     */
    public Date remoteConfigAsOf;
    /**
     * Same role as remoteConfigAsOf, but for the three-day location config window.
     */
    public Date remoteLocationConfigAsOf;


    /**
     * Set when an activity is created, started or resumed, and cleared on pause. It is therefore
     * null from one activity's pause until the next activity's create, start or resume.
     */
    private Activity mCurrentActivity = null;

    /**
     * Key of the organization sub-object in config that is consulted when organizations are
     * enabled; read from secure preferences in onCreate.
     */
    public String currentOrganizationCode;
    private String currentGolferGroups;
    /**
     * The last non-empty home action list. getHomeDetails returns it unchanged when a later parse
     * fails or yields nothing.
     */
    private ArrayList<ExecutableAction> mHomeDetails;

    public static final String PREFERENCES_NAME = "mypreferences";
    public static final String SECURE_PREFERENCES_NAME = "secure-preferences";
    public static final String SECURE_PREFERENCES_KEY = "SECURE_PREFERENCES_KEY_PLACEHOLDER";
    public static final String LOCAL_APP_CONFIG_KEY = "local_app_config";
    public static final String LOCAL_APP_LOCATIONS_CONFIG_KEY = "local_app_locations_config";
    private static final String TAG = "ApplicationPS";
    /**
     * Scale used by fontSizeWithMultiplier; set once in onCreate, and 1 when no positive value is
     * configured.
     */
    public float fontSizeMultiplier;

    /**
     * Starts true and is set true again each time the whole process moves to the background.
     */
    public boolean wasBackgrounded = true;

    /**
     * Assigned in onCreate before any config is read; getInstance returns null before that.
     */
    public static ApplicationPS sharedInstance;
    public static ApplicationPS getInstance() {
        return sharedInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the annotated ON_START and ON_STOP methods below, which fire for the process
        // as a whole rather than per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Must precede getLocalConfig and the getBool calls, because they reach the config fields
        // through getInstance().
        sharedInstance = this;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        degubEnabled = preferences.getBoolean("debug_mode_on", false);
        // The group list and organization code are read from the secure store before any lookup,
        // so organization-scoped keys resolve from the first call.
        SecurePreferences sp = new SecurePreferences(this, SECURE_PREFERENCES_NAME, SECURE_PREFERENCES_KEY, true);
        ApplicationPS.getInstance().currentGolferGroups = sp.getString("group_list");
        ApplicationPS.getInstance().currentOrganizationCode = sp.getString("organization_code");
        // Loads config synchronously so the flag checks and font setup below see a value; the
        // remote result is applied later in a request callback and may replace it.
        getLocalConfig();
        // Must run after config is loaded, because it reads the font details through
        // getDictionary.
        updateFontSizeMultiplier();

        try {
            // Passes the installed versionName, which ends up as the v query parameter of the
            // config URL.
            getRemoteConfig(this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Decided from the local config. In this case getLocalConfig has already parsed the cached
        // location config, and this call requests a newer remote one.
        if(ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations")) {
            ApplicationPS.getInstance().getLocationConfig();
        }

        try {
            // Prompts from the local config are registered now; a missing or non-array entry
            // throws JSONException, which is ignored. The remote config callback registers prompts
            // again from the newer config.
            JSONArray prompts = sharedInstance.config.getJSONArray("PacesetterPrompts");
            PromptManager.shared.registerPrompts(prompts);
        }catch (JSONException x) { }

        // From this point the activity callbacks keep mCurrentActivity up to date.
        registerActivityLifecycleCallbacks(this);

        // Branch is set up only when the branch_api_key string resource is non-empty.
        if(sharedInstance.enableBranch()) {
            Branch.disableTestMode();
            // Initialize the Branch object
            Branch.getAutoInstance(this);
        }

        // The detector listens on this sensor manager and calls hearShake on this object when a
        // shake is detected.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Listen for shakes, which trigger the door unlock when Salto is enabled
        ShakeDetector sd = new ShakeDetector(this);
        sd.start(sensorManager);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        // Resuming any activity also clears the survey notification through NotificationReceiver.
        NotificationReceiver.clearSurveyNotification(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Because the field is cleared on pause, getCurrentActivity returns null while no activity
        // is resumed; hearShake and initBeacons check for that before acting.
        mCurrentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * May return null; see mCurrentActivity for when.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onBeaconServiceConnect() {
    }

    /**
     * Called through RegionBootstrap when a monitored beacon region is entered. The Region is sent
     * as a Parcelable extra named beacon in an explicit broadcast to GeofenceBroadcastReceiver.
     */
    @Override
    public void didEnterRegion(Region region) {
        Log.d("ApplicationPS", "Entered Beacons region: " + region.getUniqueId());
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        intent.putExtra("beacon", (Parcelable) region);
        sendBroadcast(intent);
    }

    @Override
    public void didExitRegion(Region region) {
        // Exits are only logged; nothing is broadcast for them.
        Log.d("ApplicationPS", "Exit Beacons region: " + region.getUniqueId());
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    @Override
    public void hearShake() {
        // Runs the launcher's unlockdoor action only when the door client flag from getBool is
        // true and an activity is current; with no current activity a shake does nothing.
        if(sharedInstance.enableSalto() == true) {

            Activity activity = null;
            if (getCurrentActivity() != null) {
                activity = ApplicationPS.getInstance().getCurrentActivity();
            }
            if (activity != null) {
                LauncherFactory.CreateLauncher(activity, null,
                        false, "", "", "unlockdoor", null).run();
            }

        }
    }

    /**
     * Fires on the process-level ON_STOP, when the last started activity of the app stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        wasBackgrounded = true;
        Log.d("MyApp", "App in background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.d("MyApp", "App in foreground");
        // Groups are refreshed each time the app returns to the foreground, but only when a member
        // ID is stored.
        if(Common.getMemberID(this) != null) {
            MemberState.refreshGroups(this, null);
        }

    }



    /**
     * Loads config from shared preferences and falls back to the bundled raw resource named config
     * on first run, caching it so later starts skip the resource. Once a copy is cached, including
     * one written by getRemoteConfig, it takes precedence over the raw resource. Location config
     * follows the same pattern under its own key when the slow-locations flag is true. IO and JSON
     * errors are only printed, and the fields keep their previous values.
     */
    public void getLocalConfig() {
        try {

            SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

            String jsonConfig = preferences.getString(LOCAL_APP_CONFIG_KEY, null);
            if (jsonConfig == null) {
                // The resource id is found by name. The stream is closed when the reader wrapping
                // it closes at the end of the try-with-resources block.
                InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/config", "raw", getPackageName()));
                Writer writer = new StringWriter();
                // Copies the resource in 1024-character chunks; read returns -1 at end of stream,
                // which ends the loop.
                char[] buffer = new char[1024];
                try ( Reader reader = new BufferedReader( new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                }
                jsonConfig = writer.toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(LOCAL_APP_CONFIG_KEY, jsonConfig);
                // commit writes synchronously, so the cached copy is stored before parsing begins.
                editor.commit();
            }

            // A malformed cached or bundled string throws JSONException here and leaves config
            // unchanged.
            ApplicationPS.getInstance().config = new JSONObject(jsonConfig);

            // This check reads the config that was just assigned, plus experienceConfig if it is
            // set.
            if(ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations")) {
                String jsonLocationsConfig = preferences.getString(LOCAL_APP_LOCATIONS_CONFIG_KEY, null);
                if (jsonLocationsConfig == null) {
                    InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/config_locations", "raw", getPackageName()));
                    Writer writer = new StringWriter();
                    char[] buffer = new char[1024];
                    try ( Reader reader = new BufferedReader( new InputStreamReader(is, StandardCharsets.UTF_8))) {
                        int n;
                        while ((n = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, n);
                        }
                    }
                    jsonLocationsConfig = writer.toString();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(LOCAL_APP_LOCATIONS_CONFIG_KEY, jsonLocationsConfig);
                    editor.commit();
                }

                ApplicationPS.getInstance().locationConfig = new JSONObject(jsonLocationsConfig);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the remote config only when more than 6 hours have passed since the last successful
     * remote load in this process (6*60*60*1000 = 21,600,000 ms).
     */
    public void getConditionalRemoteConfig() {

        Date cat = sharedInstance.remoteConfigAsOf;
        // With no previous load, lastDate stays 0. The elapsed time since the epoch then far
        // exceeds the threshold, so a fetch always happens.
        long lastDate = 0;
        if(cat != null) {
            lastDate = cat.getTime();
        }

        if((new Date().getTime() - lastDate) > 6 * 60 * 60 * 1000) {
            Log.d(TAG, "remote config being refreshed.");
            getRemoteConfig();
        }
        else{
            Log.d(TAG, "remote config not refreshed.");
        }
    }

    /**
     * Same pattern as getConditionalRemoteConfig with a three-day window: 3*24*60*60*1000 =
     * 259,200,000 ms, which still fits in int arithmetic.
     */
    public void getConditionalLocationConfig() {

        Date cat = sharedInstance.remoteLocationConfigAsOf;
        long lastDate = 0;
        if(cat != null) {
            lastDate = cat.getTime();
        }

        if((new Date().getTime() - lastDate) > 3 * 24 * 60 * 60 * 1000) { // every 3 days
            Log.d(TAG, "remote config being refreshed.");
            getLocationConfig();
        }
        else{
            Log.d(TAG, "remote config not refreshed.");
        }
    }
    /**
     * Resolves the installed versionName, or an empty string if the package is not found, and
     * delegates to getRemoteConfig(String).
     */
    public void getRemoteConfig() {
        String version;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        getRemoteConfig(version);
    }

    /**
     * True when the branch_api_key string resource has at least one character.
     */
    public Boolean enableBranch() {

        String apiKey = getString(R.string.branch_api_key);
        if(apiKey != null && apiKey.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Both client flags go through getBool, so the experience and organization tiers can override
     * them.
     */
    public Boolean enableHid() {

        return sharedInstance.getBool("PacesetterClientHID");

    }

    public Boolean enableSalto() {

        return sharedInstance.getBool("PacesetterClientSalto");

    }

    /**
     * Requests the client's test or prod config JSON, depending on degubEnabled, and applies it in
     * the callback. The response must hold a config object and a timestamp, and the timestamp is
     * saved as config_created_at. A non-empty config replaces the active config, is cached for the
     * next start and stamps remoteConfigAsOf. It also broadcasts ReloadMenu locally and registers
     * prompts again.
     */
    public void getRemoteConfig(String version) {

        WebRequest webRequest = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                JSONObject remoteConfig = null;
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // config is read before timestamp, so a response with a config but no
                    // timestamp still reaches the apply step. A response without config leaves
                    // remoteConfig null, and nothing changes.
                    remoteConfig = jsonResult.getJSONObject("config");
                    long createdAt = jsonResult.getLong("timestamp");
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("config_created_at", createdAt);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty object, which serializes to {}, is ignored, so it never replaces a
                // usable local config.
                if(remoteConfig != null && !remoteConfig.toString().equals("{}")) {

                    ApplicationPS.getInstance().config = remoteConfig;
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Caching here makes getLocalConfig load this remote copy on the next start
                    // instead of the raw resource.
                    editor.putString(LOCAL_APP_CONFIG_KEY, remoteConfig.toString());
                    editor.commit();
                    isRemoteConfig = true;
                    // Feeds the 6-hour check in getConditionalRemoteConfig.
                    remoteConfigAsOf = new Date();
                    Log.d("json config", ApplicationPS.getInstance().config.toString());

                    // ReloadMenu goes through LocalBroadcastManager, so only receivers registered
                    // in this process get it.
                    Intent intent = new Intent("ReloadMenu");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                    try {
                        JSONArray prompts = ApplicationPS.getInstance().config.getJSONArray("PacesetterPrompts");
                        PromptManager.shared.registerPrompts(prompts);
                    } catch (JSONException e) { }

                }
            }
        };
        if(degubEnabled) {
            // The path has the form clients/<client id>/config/test.json?v=<version>; the second
            // and third arguments are passed to WebRequest as given.
            webRequest.execute("clients/" + Common.getClientID(this) + "/config/test.json?v=" + version,
                    "false", "GET");
        }
        else{
            webRequest.execute("clients/" + Common.getClientID(this) + "/config/prod.json?v=" + version,
                    "false", "GET");
        }
    }

    /**
     * Same version lookup as getRemoteConfig(), used for the location config.
     */
    public void getLocationConfig() {
        String version;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        getLocationConfig(version);

    }
    /**
     * Mirrors getRemoteConfig(String) for the location config and saves the timestamp as
     * location_config_created_at. A non-empty config replaces locationConfig, is cached, stamps
     * remoteLocationConfigAsOf and broadcasts RemoteLocationConfigLoaded. No menu reload or prompt
     * registration happens here.
     */
    public void getLocationConfig(String version) {

        WebRequest webRequest = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                JSONObject remoteConfig = null;
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    remoteConfig = jsonResult.getJSONObject("config");
                    long createdAt = jsonResult.getLong("timestamp");
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("location_config_created_at", createdAt);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(remoteConfig != null && !remoteConfig.toString().equals("{}")) {

                    ApplicationPS.getInstance().locationConfig = remoteConfig;
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(LOCAL_APP_LOCATIONS_CONFIG_KEY, remoteConfig.toString());
                    editor.commit();
                    remoteLocationConfigAsOf = new Date();

                    Log.d("json location config", ApplicationPS.getInstance().locationConfig.toString());

                    Intent mapIntent = new Intent("RemoteLocationConfigLoaded");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(mapIntent);

                }
            }
        };
        if(degubEnabled) {
            webRequest.execute("clients/" + Common.getClientID(this) + "/config/locations/test.json?v=" + version,
                    "false", "GET");
        }
        else{
            webRequest.execute("clients/" + Common.getClientID(this) + "/config/locations/prod.json?v=" + version,
                    "false", "GET");
        }
    }

    /**
     * Sets the groups without notifying anyone; the two-argument form below broadcasts when the
     * value changes.
     */
    public void setCurrentGolferGroups(String groups) {
        currentGolferGroups = groups;
    }

    public void setCurrentGolferGroups(Context context, String groups) {
        // The comparison ignores case, so changing from a,b to A,B sends no ReloadMenu. A null
        // current value always counts as a change.
        if(!groups.equalsIgnoreCase(currentGolferGroups)) {
            currentGolferGroups = groups;

            Intent intent = new Intent("ReloadMenu");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public String getCurrentGolferGroups() {
        return currentGolferGroups;
    }

     /**
      * Reads the android entry of the fontSizeMultiplier object in the font details, and any
      * positive value is used, so 1.2 gives 1.2f. A missing object, a missing key, or a zero or
      * negative value sets the multiplier to 1.
      */
     private void updateFontSizeMultiplier() {

        JSONObject details = getInstance().getDictionary("PacesetterCustomFontDetails");
        if(details != null) {
            try {
                JSONObject sizeMultiplier = details.getJSONObject("fontSizeMultiplier");
                if(sizeMultiplier != null) {
                    double androidSize = sizeMultiplier.getDouble("android");
                    if(androidSize > 0) {
                        fontSizeMultiplier = (float)androidSize;
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fontSizeMultiplier = 1f;
    }

    /**
     * Sends an analytics event as JSON to golfers/analytics/secure. The body holds the event name,
     * the params string, the client ID and the member ID; the response is only logged.
     */
    public void logEvent(String eventName, String params) {

        WebRequest webRequest = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.d("Event", "Logged");
            }
        };
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", eventName);
            json.put("params", params);
            json.put("client_id", Common.getClientID(this));
            json.put("golfer_id", Common.getMemberID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WebRequest receives four arguments here: the path, a true flag, the method and the JSON
        // body.
        String[] args = new String[]{"golfers/analytics/secure", "true", "POST", json.toString()};

        webRequest.execute(args);
    }

    /**
     * Returns the first boolean found, checking in order experienceConfig, the current
     * organization's sub-object when organizations are on, the sub-object named multidex, then
     * top-level config. Returns false when none has the key. A JSONException at any tier, such as
     * a non-boolean value, ends the search and returns false without checking lower tiers.
     */
    public Boolean getBool(String key) {
        try {
            if(experienceConfig != null) {
                if(experienceConfig.has(key)) {
                    return experienceConfig.getBoolean(key);
                }
            }

            // getOrgsBoolean reads only top-level config, so experienceConfig cannot turn
            // organization lookup on for this method.
            if(getOrgsBoolean()) {
                String clientKey = sharedInstance.currentOrganizationCode;

                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return config.getJSONObject(clientKey).getBoolean(key);
                }
            }
            // Splitting the fixed string on dots and taking the last piece gives the key multidex.
            // That nested object is the third tier in getBool, getStringArray, getDictionary and
            // configHas.
            String packageName = "androidx.multidex";
            String[] splitName = packageName.split("\\.");
            if(splitName.length > 0) {
                String clientKey = splitName[splitName.length - 1];
                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return config.getJSONObject(clientKey).getBoolean(key);
                }
            }
            if(config != null && config.has(key)) {
                return config.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the organizations flag from top-level config only. Returns false when config is null,
     * the key is absent, or the value is not a boolean.
     */
    public Boolean getOrgsBoolean() {
        try {
            if(config != null && config.has("PacesetterEnableOrganizations")) {
                Log.d(TAG, "OrgsBoolean is: " + config.getBoolean("PacesetterEnableOrganizations"));
                return config.getBoolean("PacesetterEnableOrganizations");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the file for the requested style in the fonts object of the font details and loads
     * it from assets. If fonts or that style's entry is missing, or loading fails, the single font
     * entry is used instead, for any style. Returns null when there are no font details, the style
     * matches no case, or both attempts fail.
     */
    public Typeface getCustomFont(FontType type) {
        Typeface font = null;
        try {
            JSONObject details = getInstance().getDictionary("PacesetterCustomFontDetails");
            if(details != null) {
                try {
                    JSONObject fonts = details.getJSONObject("fonts");
                    if(fonts != null) {

                        switch (type) {
                            case BOLD:
                                font = getFontFromAsset(fonts.getString("bold"));
                                break;
                            case REGULAR:
                                font = getFontFromAsset(fonts.getString("regular"));
                                break;
                            case MEDIUM:
                                font = getFontFromAsset(fonts.getString("medium"));
                                break;
                            case HEAVY:
                                font = getFontFromAsset(fonts.getString("heavy"));
                                break;
                            case ITALIC:
                                font = getFontFromAsset(fonts.getString("italic"));
                                break;
                            case THIN:
                                font = getFontFromAsset(fonts.getString("thin"));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    font = getFontFromAsset(details.getString("font"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return font;
    }

    public float fontSizeWithMultiplier(float size) {
         // Scales by fontSizeMultiplier and never returns less than 12. For example, 10 x 1.1 = 11
         // becomes 12, while 16 x 1.25 = 20 stays 20.
         float fontSize = size * fontSizeMultiplier;
         return fontSize >= 12 ? fontSize : 12;
    }

    public void setTextWithCustomFont(TextView textView, FontType fontType, float size) {
        textView.setTypeface(getCustomFont(fontType));
        // setTextSize(float) treats the value as scaled pixels.
        textView.setTextSize(fontSizeWithMultiplier(size));
    }

    private Typeface getFontFromAsset(String fileName) {
        // The file name comes from config and is resolved under the fonts folder of the app's
        // assets.
        return Typeface.createFromAsset(getAssets(), "fonts/" + fileName);
    }

    /**
     * Uses the same tier order as getBool, with two differences. The organization check goes
     * through getBool, so experienceConfig can turn it on. The third tier is the sub-object named
     * by the default_org_code string resource instead of multidex. Falls back to the string
     * resource resId when no tier has the key or a JSONException occurs.
     */
    public String getStringJ(String key, int resId) {
        try {
            if(experienceConfig != null) {
                if(experienceConfig.has(key)) {
                    return experienceConfig.getString(key);
                }
            }

            if(getInstance().getBool("PacesetterEnableOrganizations")) {
                String clientKey = sharedInstance.currentOrganizationCode;

                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return config.getJSONObject(clientKey).getString(key);
                }
            }

            String defaultOrgCode = getString(R.string.default_org_code);
            if(Common.isStringValid(defaultOrgCode)) {
                if(config != null && config.optJSONObject(defaultOrgCode) != null && config.getJSONObject(defaultOrgCode).has(key)) {
                    return config.getJSONObject(defaultOrgCode).getString(key);
                }
            }

            if(config != null && config.has(key)) {
                return config.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInstance().getResources().getString(resId);
    }

    /**
     * Turns each name and value in the key's object inside the group config into a name|value
     * string, so {"a":1} gives a|1. Only top-level config is read, and a missing object falls back
     * to the string-array resource.
     */
    public String [] getSettingsArray(String key, int resId) {
        try {
            JSONObject dictionary = config.getJSONObject("PacesetterGroupConfig").getJSONObject(key);
            List<String> setList = new ArrayList<String>();
            for (int i = 0; i < dictionary.names().length(); i++) {
                String filterKey = dictionary.names().getString(i);
                setList.add(filterKey + "|" + dictionary.get(filterKey));
            }
            return setList.toArray(new String[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getStringArray(resId);
    }

    /**
     * Reads a string array from locationConfig only, with no tiers. On a missing key or any
     * exception it falls back to resources. If the resource entry name contains sections, it is
     * read as an integer and that many null entries are returned, so 3 gives three nulls.
     * Otherwise the string-array resource is returned, and resId 0 gives an empty array.
     */
    public String [] getLocationArray(String key, int resId) {

        try {
            if(locationConfig != null) {
                if(locationConfig.has(key)) {
                    JSONArray array = locationConfig.getJSONArray(key);
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if(resId != 0) {
            if (getResources().getResourceEntryName(resId).contains("sections")) {
                return new String[getResources().getInteger(resId)];
            } else {
                return getResources().getStringArray(resId);
            }
        } else {
            return new ArrayList<String>().toArray(new String[0]);
        }

    }

    /**
     * Keys may be paths separated by |. In the experience, organization and multidex tiers, a|b
     * means array b inside object a, and a plain key means a direct array. The last tier reads
     * top-level config and also accepts a|b|n, so a|b|1 reads config.a.b[1] as an array of
     * strings. A missing step throws JSONException, which skips later tiers and falls back to
     * resources as getLocationArray does.
     */
    public String [] getStringArray(String key, int resId) {
        try {
            String[] keys = key.split("\\|");
            String myKey = keys[0];

            if(experienceConfig != null) {
                if(experienceConfig.has(myKey)) {
                    JSONArray array;
                    if(keys.length > 1) {
                        array = experienceConfig.getJSONObject(myKey).getJSONArray(keys[1]);
                    }
                    else{
                        array = experienceConfig.getJSONArray(myKey);
                    }
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }

            if(getInstance().getBool("PacesetterEnableOrganizations")) {
                String clientKey = sharedInstance.currentOrganizationCode;

                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(myKey)) {
                    JSONArray array;
                    if(keys.length > 1) {
                        array = config.getJSONObject(clientKey).getJSONObject(myKey).getJSONArray(keys[1]);
                    }
                    else{
                        array = config.getJSONObject(clientKey).getJSONArray(myKey);
                    }
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }

            String packageName = "androidx.multidex";
            String[] splitName = packageName.split("\\.");
            if(splitName.length > 0) {
                String clientKey = splitName[splitName.length - 1];
                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(myKey)) {
                    JSONArray array;
                    if(keys.length > 1) {
                        array = config.getJSONObject(clientKey).getJSONObject(myKey).getJSONArray(keys[1]);
                    }
                    else{
                        array = config.getJSONObject(clientKey).getJSONArray(myKey);
                    }
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }

            // paths holds the same segments as keys; the segment count picks one of the three
            // top-level shapes.
            String [] paths = key.split("\\|");
            if(paths.length == 2) {
                if(config != null && config.getJSONObject(paths[0]) != null && config.getJSONObject(paths[0]).getJSONArray(paths[1]) != null) {
                    JSONArray array = config.getJSONObject(paths[0]).getJSONArray(paths[1]);
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }

            else if(paths.length > 2) {
                if(config != null && config.getJSONObject(paths[0]) != null && config.getJSONObject(paths[0]).getJSONArray(paths[1]) != null) {
                    if(config != null && config.getJSONObject(paths[0]).getJSONArray(paths[1]).getJSONArray(Integer.parseInt(paths[2])) != null) {
                        JSONArray array = config.getJSONObject(paths[0]).getJSONArray(paths[1]).getJSONArray(Integer.parseInt(paths[2]));
                        List<String> filterList = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            filterList.add(array.getString(i));
                        }
                        return filterList.toArray(new String[0]);
                    }
                }
            }

            else {
                if(config != null && config.getJSONArray(key) != null) {
                    JSONArray array = config.getJSONArray(key);
                    List<String> filterList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        filterList.add(array.getString(i));
                    }
                    return filterList.toArray(new String[0]);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        if(resId != 0) {
            if (getResources().getResourceEntryName(resId).contains("sections")) {
                return new String[getResources().getInteger(resId)];
            } else {
                return getResources().getStringArray(resId);
            }
        } else {
            return new ArrayList<String>().toArray(new String[0]);
        }
    }

    /**
     * Builds name|id|hole|position strings by pairing course names and IDs by index. The reminder
     * hole and position come from each ID's entry in the course config object. With organizations
     * on, every key is read from the current organization's sub-object only. A missing key, an ID
     * list shorter than the name list, or an absent organizations flag throws JSONException and
     * returns the courses string-array resource.
     */
    public String [] getCoursesArray() {

        // This local hides the field of the same name; this.config refers to the field.
        JSONObject config = null;
        try {
            if(this.config.getBoolean("PacesetterEnableOrganizations")) {
                config = this.config.getJSONObject(currentOrganizationCode);
            }
            else{
                config = this.config;
            }

            if(config != null && config.getJSONArray("PacesetterCourseNames") != null && config.getJSONArray("PacesetterCourseIDs") != null && config.getJSONObject("PacesetterCourseConfig") != null) {
                JSONArray courseNames = config.getJSONArray("PacesetterCourseNames");
                JSONArray courseIDs = config.getJSONArray("PacesetterCourseIDs");
                JSONObject courseConfig = config.getJSONObject("PacesetterCourseConfig");
                List<String> courseList = new ArrayList<String>();
                for (int i = 0; i < courseNames.length(); i++) {
                    String courseName = courseNames.getString(i);
                    String courseID = courseIDs.getString(i);
                    JSONObject courseDetails = courseConfig.getJSONObject(courseID);
                    courseList.add(courseName + "|" + courseID + "|" + courseDetails.getString("FBReminderHole") + "|" + courseDetails.getString("FBReminderPosition"));
                }
                return courseList.toArray(new String[0]);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getStringArray(R.array.courses);
    }

    /**
     * Returns the zones array from locationConfig as stored, or null when the key is missing.
     */
    public JSONArray getLocationZonesJsonArray() {

        try {
            JSONArray locationZones = locationConfig.getJSONArray("PacesetterLocationZones");
            return locationZones;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Flattens zones into |-separated strings, reading from config, or from locationConfig when
     * the slow-locations flag is on. Non-beacon zones give type|code|latitude|longitude|radius.
     * Beacon zones give beacon|code|uuid|major|minor, or one trailing number when only one of the
     * two is present, so a beacon with only minor 7 gives beacon|code|uuid|7. Any malformed zone
     * discards the whole list and returns the location_zones array resource, found by name.
     */
    public String [] getLocationZones() {

        try {
            if(!getBool("PacesetterEnableSlowLocations")) {
                if(config != null && config.getJSONArray("PacesetterLocationZones") != null) {
                    JSONArray locationZones = config.getJSONArray("PacesetterLocationZones");
                    List<String> zoneList = new ArrayList<String>();
                    for (int i = 0; i < locationZones.length(); i++) {
                        JSONObject zone = locationZones.getJSONObject(i);
                        if (!zone.getString("type").equals("beacon")) {
                            zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("latitude") + "|" + zone.getString("longitude") + "|" + zone.getString("radius"));
                        } else {
                            Log.d("json", zone.getString("type"));
                            if (zone.has("minor") && zone.has("major")) {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("major") + "|" + zone.getInt("minor"));
                            } else if (zone.has("minor")) {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("minor"));
                            } else {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("major"));
                            }
                        }
                    }
                    return zoneList.toArray(new String[0]);

                }
            }
            else{
                if(locationConfig != null && locationConfig.getJSONArray("PacesetterLocationZones") != null) {
                    JSONArray locationZones = locationConfig.getJSONArray("PacesetterLocationZones");
                    List<String> zoneList = new ArrayList<String>();
                    for (int i = 0; i < locationZones.length(); i++) {
                        JSONObject zone = locationZones.getJSONObject(i);
                        if (!zone.getString("type").equals("beacon")) {
                            Log.d("json", zone.getString("type") + ": " + zone.getString("code"));
                            zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("latitude") + "|" + zone.getString("longitude") + "|" + zone.getString("radius"));
                        } else {
                            Log.d("json", zone.getString("type"));
                            if (zone.has("minor") && zone.has("major")) {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("major") + "|" + zone.getInt("minor"));
                            } else if (zone.has("minor")) {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("minor"));
                            } else {
                                zoneList.add(zone.getString("type") + "|" + zone.getString("code") + "|" + zone.getString("uuid") + "|" + zone.getInt("major"));
                            }
                        }
                    }
                    return zoneList.toArray(new String[0]);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResources().getStringArray(this.getResources().getIdentifier("location_zones", "array", getPackageName()));
    }

    /**
     * Uses the same tier order as getBool, with the organization check done through getBool.
     * Returns null when no tier has the key or the value is not an object, and the exception is
     * discarded without logging.
     */
    public JSONObject getDictionary(String key) {
        try {
            if(experienceConfig != null) {
                if(experienceConfig.has(key)) {
                    return experienceConfig.getJSONObject(key);
                }
            }

            if(getInstance().getBool("PacesetterEnableOrganizations")) {
                String clientKey = sharedInstance.currentOrganizationCode;

                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return config.getJSONObject(clientKey).getJSONObject(key);
                }
            }

            String packageName = "androidx.multidex";
            String[] splitName = packageName.split("\\.");
            if(splitName.length > 0) {
                String clientKey = splitName[splitName.length - 1];
                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return config.getJSONObject(clientKey).getJSONObject(key);
                }
            }

            if(config != null && config.has(key)) {
                return config.getJSONObject(key);
            }

        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Reports only whether a key is present, using the same tiers as getBool; the type of the
     * value is not checked.
     */
    public Boolean configHas(String key) {

        try {
            if(experienceConfig != null) {
                if(experienceConfig.has(key)) {
                    return true;
                }
            }
            if(getOrgsBoolean()) {
                String clientKey = sharedInstance.currentOrganizationCode;
                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return true;
                }
            }

            String packageName = "androidx.multidex";
            String[] splitName = packageName.split("\\.");
            if(splitName.length > 0) {
                String clientKey = splitName[splitName.length - 1];
                if(config != null && config.optJSONObject(clientKey) != null && config.getJSONObject(clientKey).has(key)) {
                    return true;
                }
            }
            if(config != null && config.has(key)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The mobile access singleton is created only when a valid invitation code is stored in the
     * secure preferences.
     */
    public void initHIDMobileAccess(Context context) {

        SecurePreferences sp = new SecurePreferences(
                context,
                ApplicationPS.SECURE_PREFERENCES_NAME,
                ApplicationPS.SECURE_PREFERENCES_KEY, true);

        String invitationCode = sp.getString("hid_invitation_code");
        if(Common.isStringValid(invitationCode)) {
            HIDMobileAccess.getInstance(context);
        }

    }

    /**
     * Starts monitoring through LocationManager. On API 26 and later it then schedules
     * RegionJobService; on older versions it starts PassiveLocationService directly.
     */
    public void initLocationMonitoring () {
        Log.i(TAG,"initLocationMonitoring called");
        LocationManager.getInstance().initLocationMonitoring(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RegionJobService.schedule(this);
            Log.i(TAG,"RegionJobService started");
        } else {
            startService(new Intent(this, PassiveLocationService.class));
            Log.i(TAG,"passive started");
        }
    }

    /**
     * Shows a notification only when degubEnabled is true. It uses id 2, the same id as
     * sendFBReminder, so each replaces the other's notification if it is still shown.
     */
    public void debugNotification(String title, String message) {

        if(degubEnabled == true) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // ensureNotificationChannel only acts on API 26 and later, so on API 24 and 25
                // this call does nothing.
                ensureNotificationChannel(mNotificationManager, "catch-all-channel");
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "catch-all-channel")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(false)
                    .setContentText(message);
            if (mNotificationManager != null) {
                mNotificationManager.notify(2, mBuilder.build());
            }
        }

    }

    /**
     * Unlike the Region overload, this takes a string identifier and shows a debug notification.
     * Before API 26 it also starts PassiveLocationService; from API 26 it only logs and notifies.
     */
    public void didEnterRegion (String identifier) {

        debugNotification("didEnterRegion", identifier);
        Log.i(TAG,"didEnterRegion: " + identifier);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, PassiveLocationService.class));
        }
        if(identifier.toLowerCase().contains("passive")) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(this, PassiveLocationService.class));
            }
        }
    }

    public void didExitRegion(String identifier) {
        Log.i(TAG,"didExitRegion: " + identifier);
        debugNotification("didExitRegion", identifier);
    }

    /**
     * Sends the location code with PUT to golfers/<member id>/location. It returns early when the
     * member ID is null or empty, and any exception while building or sending the request is
     * discarded.
     */
    public void exitLocation(String code) {

        Log.i(TAG,"exitLocation (will send location): " + code);
        String memberID = Common.getMemberID(this);
        if(memberID == null || memberID.equals("")) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            WebRequest webRequest = new WebRequest(this, getString(R.string.api_base_url)) {
                @Override
                public void onPostExecute(String result) {
                    Log.i("Result:", result);
                }
            };
            String urlString = String.format("golfers/%s/location", memberID);
            webRequest.execute(urlString, "true", "put", json.toString());
        }
        catch (Exception e) {

        }
    }
    /**
     * Sends a location code without coordinates or accuracy.
     */
    public void sendLocation(String code) {

        sendLocation(code, null, null, null);

    }

    /**
     * Posts the code to golfers/<member id>/location. Latitude and longitude are added only when
     * latitude is given, and accuracy only when it is given. Nothing is sent when no member ID is
     * stored, and errors are logged rather than thrown.
     */
    public void sendLocation(String code, Double latitude, Double longitude, Double accuracy) {

        Log.i(TAG,"sendLocation called: " + code + " (" +latitude +" " + longitude +")");
        String memberID = Common.getMemberID(this);
        if (memberID == null || memberID.equals("")) {
            return;
        }
        try {

            JSONObject json = new JSONObject();
            json.put("code", code);
            if(latitude != null) {
                json.put("latitude", latitude);
                json.put("longitude", longitude);
            }
            if (accuracy != null) {
                json.put("accuracy", accuracy);
            }
            WebRequest webRequest = new WebRequest(this, getString(R.string.api_base_url)) {
                @Override
                public void onPostExecute(String result) {
                    Log.i("Result:", result);
                }
            };
            String urlString = String.format("golfers/%s/location", memberID);
            webRequest.execute(urlString, "true", "post", json.toString());
        } catch (Exception e) {
            Log.e("ProximityIntentReceiver", "Fence error", e);
        }
    }

    /**
     * Uses the label Communication at default importance.
     */
    public static void ensureNotificationChannel(NotificationManager mNotificationManager, String channelName) {

        ensureNotificationChannel(mNotificationManager, channelName, "Communication", false);

    }

    /**
     * On API 26 and later, deletes any channel with this id and then creates it with the given
     * label. Silent channels get low importance and no sound; others get default importance. On
     * earlier versions nothing is done.
     */
    public static void ensureNotificationChannel(NotificationManager mNotificationManager, String channelName, String channelLabel, boolean silent) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(mNotificationManager.getNotificationChannel(channelName) != null) {
                mNotificationManager.deleteNotificationChannel(channelName);
            }

            NotificationChannel channel;
            if(silent) {
                channel = new NotificationChannel(channelName, channelLabel, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
            } else {
                channel = new NotificationChannel(channelName, channelLabel, NotificationManager.IMPORTANCE_DEFAULT);

            }
            mNotificationManager.createNotificationChannel(channel);
        }

    }

/**
 * Builds the home action list from the default array of the home details object. The source is
 * experienceConfig if it has that object, else the current organization's sub-object when
 * organizations are on, else top-level config. String items become actions through the
 * constructor, array items through createFromArray, and other item types are skipped. The list is
 * cached only when non-empty, and on failure the previous cache is returned, which is null if no
 * parse has yet succeeded.
 */
public ArrayList<ExecutableAction> getHomeDetails() {

        try {
            // Evaluated before the experienceConfig check, so a config without the organizations
            // flag throws here and the cached list is returned.
            Boolean isOrgs = config.getBoolean("PacesetterEnableOrganizations");
            JSONArray json = null;
            if(experienceConfig != null && experienceConfig.has("PacesetterHomeDetails")) {
                json =  experienceConfig.getJSONObject("PacesetterHomeDetails").getJSONArray("default");
            }
            else if (isOrgs) {
                json =  config.getJSONObject(currentOrganizationCode).getJSONObject("PacesetterHomeDetails").getJSONArray("default");
            } else {
                if(config != null) {
                    json = config.getJSONObject("PacesetterHomeDetails").getJSONArray("default");
                }
            }
            if(json != null) {
                ArrayList<ExecutableAction> actions = new ArrayList<ExecutableAction>();
                ExecutableAction action = null;
                Object item;
                for (int i = 0; i < json.length(); i++) {
                    item = json.get(i);
                    action = null;
                    if(item.getClass().equals(String.class)) {
                        action = new ExecutableAction((String) item);

                    }
                    else if(item.getClass().equals(JSONArray.class)) {
                        action = ExecutableAction.createFromArray((JSONArray) item);
                    }
                    if(action != null) {
                        actions.add(action);
                    }
                }
                if(actions.size() > 0) {
                    mHomeDetails = actions;
                }
            }

        } catch (Exception e) {
            Log.d(TAG,"Unable to parse home details");

        }
        return mHomeDetails;
    }

    /**
     * Uses the same source order and item parsing as getHomeDetails for the main menu details
     * object, but caches nothing. A failure or an empty result gives a new empty list, never null.
     */
    public ArrayList<ExecutableAction> getMainMenuDetails() {

        ArrayList<ExecutableAction> actions = new ArrayList<ExecutableAction>();

        try {
            Boolean isOrgs = config.getBoolean("PacesetterEnableOrganizations");
            JSONArray json = null;
            if(experienceConfig != null && experienceConfig.has("PacesetterMainMenuDetails")) {
                json =  experienceConfig.getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");
            }
            else if (isOrgs) {
                json =  config.getJSONObject(currentOrganizationCode).getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");
            } else {
                if(config != null) {
                    json = config.getJSONObject("PacesetterMainMenuDetails").getJSONArray("default");
                }
            }
            if(json != null) {
                ArrayList<ExecutableAction> mainMenuActions = new ArrayList<ExecutableAction>();
                ExecutableAction action = null;
                Object item;
                for (int i = 0; i < json.length(); i++) {
                    item = json.get(i);
                    action = null;
                    if(item.getClass().equals(String.class)) {
                        action = new ExecutableAction((String) item);

                    }
                    else if(item.getClass().equals(JSONArray.class)) {
                        action = ExecutableAction.createFromArray((JSONArray) item);
                    }
                    if(action != null) {
                        mainMenuActions.add(action);
                    }
                }
                if(mainMenuActions.size() > 0) {
                    actions = mainMenuActions;
                }
            }

        } catch (Exception e) {
            Log.d(TAG,"Unable to parse home details");

        }
        return actions;
    }


    /**
     * Returns the named entry from the menu object of the font details, or null when the details,
     * the menu object or the key is missing.
     */
    private String getMenuColorString(String colorKey) {
        JSONObject details = getInstance().getDictionary("PacesetterCustomFontDetails");
        String retVal = null;
        if(details != null) {
            try {
                JSONObject colorDetails =  details.getJSONObject("menu");
                if(colorDetails != null) {
                    retVal = colorDetails.getString(colorKey);
                }
            } catch (Exception e) {
                Log.d(TAG, "CustomFonts Exception");
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Same as getMenuColorString, but reads the login object of the font details.
     */
    private String getLoginColorString(String colorKey) {
        JSONObject details = getInstance().getDictionary("PacesetterCustomFontDetails");
        String retVal = null;
        if(details != null) {
            try {
                JSONObject colorDetails =  details.getJSONObject("login");
                if(colorDetails != null) {
                    retVal = colorDetails.getString(colorKey);
                }
            } catch (Exception e) {
                Log.d(TAG, "CustomFonts Exception");
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Parses the configured color through Common.getColorFromString and defaults to white when
     * none is set.
     */
    public int getMenuSectionColor() {
        String colorString = getMenuColorString("menusectioncolor");
        int color;
        if(colorString != null) {
            color =  Common.getColorFromString(colorString, true);
        } else {
            color = Color.WHITE;
        }
        return color;

    }
    /**
     * Defaults to black when no font color is configured.
     */
    public int getMenuSectionFontColor() {
        String colorString = getMenuColorString("menusectionfontcolor");
        int color;
        if(colorString != null) {
            color =  Common.getColorFromString(colorString, true);
        } else {
            color = Color.BLACK;
        }
        return color;
    }

    /**
     * Both login colors default to black when not configured.
     */
    public int getLoginColor() {
        String colorString = getLoginColorString("logincolor");
        int color;
        if(colorString != null) {
            color =  Common.getColorFromString(colorString, true);
        } else {
            color = Color.BLACK;
        }
        return color;

    }

    public int getLoginCancelColor() {
        String colorString = getLoginColorString("cancelcolor");
        int color;
        if(colorString != null) {
            color =  Common.getColorFromString(colorString, true);
        } else {
            color = Color.BLACK;
        }
        return color;

    }

    /**
     * The size string is parsed with Float.parseFloat, so a non-numeric value throws
     * NumberFormatException to the caller; a missing value gives 20.
     */
    public float getLoginTextSize() {
        String sizeString = getLoginColorString("loginsize");
        float size;
        if(sizeString != null) {
            size =  Float.parseFloat(sizeString);
        } else {
            size = 20f;
        }
        return size;
    }

    /**
     * Same as getLoginTextSize but for the bodysize key, also defaulting to 20.
     */
    public float getLoginBodyTextSize() {
        String sizeString = getLoginColorString("bodysize");
        float size;
        if(sizeString != null) {
            size =  Float.parseFloat(sizeString);
        } else {
            size = 20f;
        }
        return size;
    }

    /**
     * Posts an auto-cancelling notification with id 2. Its title comes from the course name string
     * lookup, with client_name as fallback. Tapping opens NotificationsActivity when the
     * notifications flag is on, else GolferMainActivity.
     */
    public static void sendFBReminder(String message, Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) {
            return;
        }
        PendingIntent contentIntent = null;
        if(ApplicationPS.getInstance().getBool("NotificationsEnabled")) {
            Intent notificationIntent = new Intent(context, NotificationsActivity.class);
            // Both targets use request code 0 and flags 0.
            contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);
        }
        else {
            Intent notificationIntent = new Intent(context, GolferMainActivity.class);
            contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ApplicationPS.ensureNotificationChannel(notificationManager, "catch-all-channel");
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "catch-all-channel")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(ApplicationPS.getInstance().getStringJ("PacesetterCourseName", R.string.client_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // These fields are ORed or set on the already built notification to turn on sound,
        // vibration and LED lights; ledARGB holds the light color in ARGB form.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.ledARGB = 0xFF57A147;
        // The light stays on for 300 ms and off for 1000 ms in each blink cycle.
        notification.ledOnMS = 300; //Set led blink
        notification.ledOffMS = 1000; //Set led blink
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(2, notification);

    }

    /**
     * Finds launcher arguments for an action name. It searches home details first and searches
     * main menu details only when the home search returns null.
     */
    public ArrayList<String> argsForLauncher(Context context, String action) {
        ArrayList<String> args;

        args = parseActions(context, action, sharedInstance.getHomeDetails());
        if(args == null) {
            args = parseActions(context, action, sharedInstance.getMainMenuDetails());
        }

        return args;
    }

    /**
     * Walks the actions in order, checking each action's own name first and then its sub-actions
     * permitted for this context. The first case-insensitive match wins, so Unlockdoor matches
     * unlockdoor. Returns null when nothing matches or the list is null or empty.
     */
    private ArrayList<String> parseActions(Context context, String action, ArrayList<ExecutableAction> actions) {
        ArrayList<String> args = null;

        if(actions != null && actions.size() > 0) {
            outer:
            for (ExecutableAction details : actions) {
                if(Common.isStringValid(details.getAction()) && details.getAction().equalsIgnoreCase(action)) {
                    args = details.getArgs();
                    break;
                }
                ArrayList<ExecutableAction> subactions = details.getPermissionedSubDetailsWithContext(context);
                if(subactions != null && subactions.size() > 0) {
                    for (ExecutableAction subdetails : subactions) {
                        if(Common.isStringValid(subdetails.getAction()) && subdetails.getAction().equalsIgnoreCase(action)) {
                            args = subdetails.getArgs();
                            // The labeled break leaves both loops as soon as a sub-action matches.
                            break outer;
                        }
                    }
                }
            }
        }
        return args;
    }

    /**
     * Does nothing unless an activity is current. Otherwise it stops any running bootstrap and
     * unbinds the manager. For a non-empty list it then configures background scanning and starts
     * monitoring those regions, with this object receiving the region callbacks. A null or empty
     * list only stops monitoring.
     */
    public void initBeacons(ArrayList<Region> beacons) {

        if(mCurrentActivity == null) {
            return;
        }

        stopBeaconMonitoring();

        if (beaconManager != null && beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        if (beacons != null && beacons.size() > 0) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.setEnableScheduledScanJobs(false);
            // In the background each cycle scans for 5000 ms and then waits 20000 ms.
            beaconManager.setBackgroundBetweenScanPeriod(20000);
            beaconManager.setBackgroundScanPeriod(5000);

            regionBootstrap = new RegionBootstrap(this, beacons);
            // The power saver lets the beacon library switch scan modes as the app moves between
            // foreground and background.
            backgroundPowerSaver = new BackgroundPowerSaver(this);

        }
    }

    /**
     * Disables and drops the bootstrap; further calls do nothing until initBeacons creates a new
     * one.
     */
    public void stopBeaconMonitoring() {

        if(regionBootstrap != null) {

            regionBootstrap.disable();
            regionBootstrap = null;

        }

    }

}
