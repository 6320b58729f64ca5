/*
 * On any broadcast, whatever its action, starts location monitoring and then HID mobile access on
 * the shared ApplicationPS instance, handing the receiver's context to the second.
 */
package com.tordeno.android.golfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordeno.android.location.ApplicationPS;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationPS.sharedInstance.initLocationMonitoring();
        ApplicationPS.sharedInstance.initHIDMobileAccess(context);
    }
}
