/*
 * Reads telephony and settings identifiers with fallbacks. getIMEI and getSubscriberId query
 * TelephonyManager only below Android Q, with a non-null context and READ_PHONE_STATE granted.
 * Otherwise, or when the query throws, they return "". Their blank results are turned into "", so
 * both always return a non-null string. getAndroidID has no version or permission gate and passes
 * through whatever Settings returns, null included.
 */
package app.device.fingerprint;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ta.utdid2.android.utils.BuildCompatUtils;
import com.ta.utdid2.android.utils.StringUtils;

import app.device.permission.PermissionChecker;
import app.device.util.Logger;

public class PhoneIdentity {

    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        if (!BuildCompatUtils.isAtLeastQ()) {
            if (null != context) {
                try {
                    if (PermissionChecker.hasReadPhoneStatePermission(context)) {
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != telephonyManager) {
                            subscriberId = telephonyManager.getSubscriberId();
                        }
                    }
                } catch (Exception e) {
                    Logger.i("", e.toString());
                }
            }
        }
        // StringUtils.isBlank also catches a null from getSubscriberId and replaces it with "".
        if(StringUtils.isBlank(subscriberId)){
            subscriberId = "";
        }
        return subscriberId;
    }

    public static String getAndroidID(Context context) {
        String androidIdStr = "";
        try {
            // Throwable is caught, so a null context or a resolver failure gives "" instead of
            // propagating.
            androidIdStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return androidIdStr;
    }

    public static String getIMEI(Context context) {
        String imeiStr = "";
        if (!BuildCompatUtils.isAtLeastQ()) {
            if (null != context) {
                try {
                    if (PermissionChecker.hasReadPhoneStatePermission(context)) {
                        TelephonyManager telManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != telManager) {
                            imeiStr = telManager.getDeviceId();
                        }
                    }
                } catch (Exception e) {
                    Logger.i("", e.toString());
                    imeiStr = "";
                }
            }
        }

        // A null from getDeviceId is turned into "" here, so the caller's emptiness check sees a
        // blank string rather than null.
        if (StringUtils.isBlank(imeiStr)) {
            imeiStr = "";
        }
        return imeiStr;
    }
}
