/*
 * Stand-in for WindVane's PhoneInfo (outside code, not served): the IMEI from the telephony
 * service, "" where the device gives none.
 */
package android.taobao.windvane.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephony == null ? null : telephony.getImei();
        return imei == null ? "" : imei;
    }
}
