/*
 * Each public check names one manifest permission and delegates to has, which asks the context
 * whether this process's pid and uid hold that permission.
 */
package app.device.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Checks the permissions the app asks for at start: storage (A4), phone state (A5) and
 * location (A6).
 */
public class PermissionChecker {

    public static boolean hasWriteStoragePermission(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return has(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean has(Context context, String permission) {
        // Any throwable yields false, so a failed check cannot be told apart from a permission
        // that was not granted.
        try {
            return context.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            return false;
        }
    }
}
