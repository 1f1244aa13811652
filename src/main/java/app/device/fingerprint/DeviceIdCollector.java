/*
 * Gathers hardware and subscriber identifiers for the fingerprint under keys D1, D2, D5 and D17.
 * On Android Q and later only the Android ID is read, and the method returns early. Below Q it
 * adds the IMEI and IMSI from PhoneIdentity, the Android ID, and the value from
 * DeviceIdUtils.getDeviceIdentifier. Empty values are left out instead of being stored as blanks.
 * D17 is the exception and is put as is.
 */
package app.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.ta.utdid2.android.utils.BuildCompatUtils;

import app.device.util.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdCollector {

    private static final String KEY_D1 = "D1";

    private static final String KEY_D2 = "D2";

    private static final String KEY_D3 = "D3";

    private static final String KEY_D4 = "D4";

    private static final String KEY_D5 = "D5";

    private static final String KEY_D6 = "D6";

    private static final String KEY_D7 = "D7";

    private static final String KEY_D8 = "D8";

    private static final String KEY_D9 = "D9";

    private static final String KEY_D10 = "D10";

    private static final String KEY_D11 = "D11";

    private static final String KEY_D12 = "D12";

    private static final String KEY_D13 = "D13";

    private static final String KEY_D14 = "D14";

    private static final String KEY_D15 = "D15";

    private static final String KEY_D16 = "D16";

    private static final String KEY_D17 = "D17";

    private static final String KEY_D18 = "D18";

    private static final String KEY_D19 = "D19";

    private static final String KEY_D20 = "D20";

    private static final String KEY_D21 = "D21";

    private static final String KEY_D22 = "D22";

    static Map<String, String> collectDeviceIds(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        if (BuildCompatUtils.isAtLeastQ()) {
            //AndroidQ起不获取 IMEI、IMSI
            putIfNotEmpty(map, KEY_D5, PhoneIdentity.getAndroidID(context));
            return map;
        }

        // Below Q these two calls still return "" when READ_PHONE_STATE is missing, and
        // putIfNotEmpty then drops D1 and D2 entirely.
        String imeiStr = PhoneIdentity.getIMEI(context);
        String imsiStr = PhoneIdentity.getSubscriberId(context);

        putIfNotEmpty(map, KEY_D1, imeiStr);
        putIfNotEmpty(map, KEY_D2, imsiStr);
        putIfNotEmpty(map, KEY_D5, PhoneIdentity.getAndroidID(context));
        map.put(KEY_D17, DeviceIdUtils.getDeviceIdentifier(context));

        return map;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null Android ID returned by Settings is
     * never stored.
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
