// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;

/** Asks the package manager about one of the app's own components. */
public final class AndroidComponentUtil {
    private AndroidComponentUtil() {
    }

    public static boolean isComponentEnabled(Context context, Class<?> component) {
        PackageManager pm = context.getPackageManager();
        int state = pm.getComponentEnabledSetting(new ComponentName(context, component));
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                ComponentInfo info = pm.getServiceInfo(new ComponentName(context, component), PackageManager.MATCH_DISABLED_COMPONENTS);
                return info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
