package app.ble;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public final class DeviceScreenUtils {
    private DeviceScreenUtils() {
    }

    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(StringDecoder.decodeWithThreeKeys("", '\u00d7', 'T', '\u0003'));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }
}
