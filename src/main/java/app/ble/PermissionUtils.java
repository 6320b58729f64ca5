/*
 * Reports whether the app holds a runtime permission, choosing the permission-check call by the
 * running Android API level.
 */
package app.ble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helps to deal with Android runtime permissions.
 */
public class PermissionUtils {

    public static final boolean hasPermission(final Context context, final String permission) {

        return permissionCheckFrameworkVersionSafe(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    private static int permissionCheckFrameworkVersionSafe(final Context context, final String permission) {
        // From API 23 (M), checkSelfPermission checks only this app's own grant; older levels use
        // checkCallingOrSelfPermission, which also accepts a grant held by an IPC caller.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission);
        } else {
            return context.checkCallingOrSelfPermission(permission);
        }
    }
}
