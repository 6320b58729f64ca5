/*
 * Collects a snapshot of device, app and settings diagnostics and posts it as JSON to the golfer's
 * appinfo endpoint. The private constructor gathers every value up front; sendReport builds the
 * snapshot, sends it, and on completion writes the current time in seconds to "mypreferences"
 * under lastAppInfoReportTimestamp. sendReportConditionally reads that timestamp to send an
 * automatic "daily_auto" report at most once per 24 hours, counted from the last completed report.
 */
package com.tordeno.android.golfer.resource.models;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.afollestad.assent.Assent;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    private String triggeredBy;

    private String deviceModel;
    private String osVersion;

    private String appVersion;
    private String appBuildNumber;

    private Boolean locationServicesEnabled;
    private String locationServicesType; //LOCATION_PERMISSION:FINE/NONE, SETTING_ENABLED:GPS/NOGPS/WIFI/NOWIFI
    private Boolean pushNotificationsEnabled;

    private Long configCreatedAt;
    private Long locationConfigCreatedAt;

    private Boolean debugModeEnabled;
    private Boolean bluetoothEnabled;

    /**
     * The context must be an Activity, since it is cast for Assent; if the package lookup fails,
     * appVersion and appBuildNumber stay null and are left out of the posted JSON.
     */
    private AppInfo(Context context, String triggeredBy) {
        this.triggeredBy = triggeredBy;
        this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = pInfo.versionName;
            this.appBuildNumber = Integer.valueOf(pInfo.versionCode).toString();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        
        // Keys never written read as false and 0, so a fresh install reports zero for both config
        // times.
        this.debugModeEnabled = sharedPreferences.getBoolean("debug_mode_on", false);
        this.configCreatedAt = sharedPreferences.getLong("config_created_at", 0);
        this.locationConfigCreatedAt = sharedPreferences.getLong("location_config_created_at", 0);

        BluetoothAdapter mBluetoothAdapter = null;
        // A device without Bluetooth gets a null adapter and reports false; any exception also
        // reports false.
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            this.bluetoothEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        } catch (Exception e) {
            this.bluetoothEnabled = false;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        boolean gpsEnabled;
        // Here and below, a null LocationManager or a failing provider query lands in the catch
        // and counts that provider as off.
        try{
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
            gpsEnabled = false;
        }
        boolean wifiEnabled;
        try{
            wifiEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception e) {
            wifiEnabled = false;
        }
        this.locationServicesEnabled = gpsEnabled || wifiEnabled;
        Assent.setActivity((Activity) context, (Activity) context);
        // Builds a permission-then-providers string: fine permission granted, GPS on and network
        // provider off gives "FINE,GPS,NOWIFI"; locationServicesEnabled above is true if either
        // provider is on.
        this.locationServicesType = Assent.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION") ? "FINE" : "NONE";
        this.locationServicesType += gpsEnabled ? ",GPS" : ",NOGPS";
        this.locationServicesType += wifiEnabled ? ",WIFI" : ",NOWIFI";

        this.pushNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void sendReport(Context context, String triggeredBy) {
        AppInfo appInfo = new AppInfo(context, triggeredBy);

        WebRequest appinfoPost = new WebRequest(context, ApplicationPS.sharedInstance.getString(R.string.api_base_url)) {
            @Override
            public void onPostExecute(String result) {
                // Stored in seconds to match the comparison in sendReportConditionally; it is
                // written whenever this callback runs, whatever the result string holds.
                long currentTimestampInSeconds = System.currentTimeMillis() / 1000L;

                SharedPreferences preferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("lastAppInfoReportTimestamp", currentTimestampInSeconds);
                // commit writes synchronously, before the callback returns.
                editor.commit();
            }
        };

        // On Android's JSONObject, put with a null value removes the key, so null fields are
        // omitted rather than sent as null.
        JSONObject json = new JSONObject();
        try {
            json.put("triggered_by", appInfo.triggeredBy);
            json.put("device_model", appInfo.deviceModel);
            json.put("os_version", appInfo.osVersion);
            json.put("app_version", appInfo.appVersion);
            json.put("app_build_number", appInfo.appBuildNumber);
            json.put("location_services_enabled", appInfo.locationServicesEnabled);
            json.put("location_services_type", appInfo.locationServicesType);
            json.put("push_notifications_enabled", appInfo.pushNotificationsEnabled);
            json.put("config_created_at", appInfo.configCreatedAt);
            json.put("location_config_created_at", appInfo.locationConfigCreatedAt);
            json.put("debug_mode_enabled", appInfo.debugModeEnabled);
            json.put("bluetooth_enabled", appInfo.bluetoothEnabled);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        String endpoint = String.format("golfers/%s/appinfo", Common.getMemberID(context));

        // Arguments are endpoint, a flag, the method and the JSON body, in that order.
        appinfoPost.execute(new String[]{endpoint, "true", "post", json.toString()});
    }

    /**
     * A last report at 1,000,000 s allows another only once now exceeds 1,086,400; with no stored
     * timestamp the default 0 makes the first call send.
     */
    public static void sendReportConditionally(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        long lastAppInfoReportTimestamp = preferences.getLong("lastAppInfoReportTimestamp", 0);

        long currentTimestampInSeconds = System.currentTimeMillis() / 1000L;
        long twentyFourHoursInSeconds = 60 * 60 * 24;

        if(currentTimestampInSeconds > (lastAppInfoReportTimestamp + twentyFourHoursInSeconds)) {
            sendReport(context, "daily_auto");
        }
    }
}
