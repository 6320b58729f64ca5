package com.tordeno.android.location;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The app's Application as the Android host starts it: before Application.onCreate the host
 * creates the content providers the manifest names (Firebase's and androidx.startup's
 * initializers, the file provider). Robolectric, the host here, does not, so this does it first.
 * The VM is named as Android's is, so libraries that look for it (Retrofit answers on the main
 * thread) behave as on a device.
 * Named in robolectric.properties; the launcher harness and the tests run the app through it.
 */
public class HostedApplicationPS extends ApplicationPS {
    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                    provider.attachInfo(this, info);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not start the manifest's providers", e);
        }
        super.onCreate();
    }
}
