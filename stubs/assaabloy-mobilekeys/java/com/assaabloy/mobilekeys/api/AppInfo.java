// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

/** What the endpoint reports of the app it runs in: the app's version. Plain data. */
public class AppInfo {
    private final String versionName;

    public AppInfo(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
