/*
 * Stand-in for the Assent permission library (com.afollestad.assent). The served 0.2.5 build
 * calls the old Android support library (android.support.v4 / v13), which is not served, so it
 * cannot run here. Written from the app's calls only: remember the current activity and answer
 * whether a runtime permission is granted.
 */
package com.afollestad.assent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

public final class Assent {
    private static WeakReference<Context> current = new WeakReference<>(null);

    private Assent() {
    }

    /** The activity whose permissions are asked about (from: the activity making the call). */
    public static void setActivity(Activity from, Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static boolean isPermissionGranted(String permission) {
        Context context = current.get();
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
