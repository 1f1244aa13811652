package app.device.util;

import android.content.Context;
import android.os.Build;

import app.device.permission.PermissionChecker;

public class DeviceIdUtils {

    /**
     * The hardware serial. From Android O it needs the phone state permission; without it, or
     * when reading fails, the old Build.SERIAL field is used.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceIdentifier(Context context) {
        if (Build.VERSION.SDK_INT >= 26 && PermissionChecker.hasReadPhoneStatePermission(context)) {
            try {
                return Build.getSerial();
            } catch (Throwable e) {
                Logger.i("", e.toString());
            }
        }
        return Build.SERIAL;
    }
}
