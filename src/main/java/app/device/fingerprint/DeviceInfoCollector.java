/*
 * Builds the system part of the fingerprint: an emulator flag, a platform code, Build fields,
 * several system properties and two YunOS values, each under an S key. Every value is read fresh
 * from BuildInfo and YunOSUtils on each call, with nothing cached. Unlike DeviceIdCollector,
 * values are put even when null or empty. As a result, every key from S2 to S25 is present in the
 * returned map.
 */
package app.device.fingerprint;

import android.content.Context;

import app.device.util.YunOSUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {

    private static final String KEY_S2 = "S2";

    private static final String KEY_S3 = "S3";

    private static final String KEY_S4 = "S4";

    private static final String KEY_S5 = "S5";

    private static final String KEY_S6 = "S6";

    private static final String KEY_S7 = "S7";

    private static final String KEY_S8 = "S8";

    private static final String KEY_S9 = "S9";

    private static final String KEY_S10 = "S10";

    private static final String KEY_S11 = "S11";

    private static final String KEY_S12 = "S12";

    private static final String KEY_S13 = "S13";

    private static final String KEY_S14 = "S14";

    private static final String KEY_S15 = "S15";

    private static final String KEY_S16 = "S16";

    private static final String KEY_S17 = "S17";

    private static final String KEY_S18 = "S18";

    private static final String KEY_S19 = "S19";

    private static final String KEY_S20 = "S20";

    private static final String KEY_S21 = "S21";

    private static final String KEY_S22 = "S22";

    private static final String KEY_S23 = "S23";

    private static final String KEY_S24 = "S24";

    private static final String KEY_S25 = "S25";

    private static final String KEY_S26 = "S26";

    private static final String KEY_S27 = "S27";

    private static final String KEY_S28 = "S28";

    private static final String KEY_S29 = "S29";

    private static final String KEY_S31 = "S31";

    private static final String KEY_S32 = "S32";

    private static final String KEY_S33 = "S33";

    private static final String KEY_S34 = "S34";

    private static final String KEY_S36 = "S36";

    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        // S2 is "1" for an emulator and "0" otherwise. The context is only passed on to
        // isEmulator.
        if (BuildInfo.isEmulator(context)) {
            map.put(KEY_S2, "1");
        } else {
            map.put(KEY_S2, "0");
        }

        map.put(KEY_S3, BuildInfo.getPlatformType());
        map.put(KEY_S4, BuildInfo.getBrand());
        map.put(KEY_S5, BuildInfo.getModel());
        map.put(KEY_S6, BuildInfo.getRelease());
        map.put(KEY_S7, BuildInfo.getSdkVersion());
        map.put(KEY_S8, BuildInfo.getType());
        map.put(KEY_S9, BuildInfo.getTags());
        map.put(KEY_S10, BuildInfo.getDisplay());
        map.put(KEY_S11, BuildInfo.getId());
        map.put(KEY_S12, BuildInfo.getTime());
        map.put(KEY_S13, BuildInfo.getBoard());
        map.put(KEY_S14, BuildInfo.getDevice());
        map.put(KEY_S15, BuildInfo.getManufacturer());
        map.put(KEY_S16, BuildInfo.getProduct());
        map.put(KEY_S17, BuildInfo.getIncremental());
        // S18 to S23 are system properties read with the fallbacks set in BuildInfo. A missing
        // property therefore gives that fallback, "" or "0" for S20, rather than dropping the key.
        map.put(KEY_S18, BuildInfo.getSimState());
        map.put(KEY_S19, BuildInfo.getSimState2());
        map.put(KEY_S20, BuildInfo.getQemu());
        map.put(KEY_S21, BuildInfo.getUsbState());
        map.put(KEY_S22, BuildInfo.getWifiInterface());
        map.put(KEY_S23, BuildInfo.getBasebandVersion());
        // S24 and S25 are put even when getPlatformType returned "a" for a device that is not
        // YunOS.
        map.put(KEY_S24, YunOSUtils.getYunOSUuid());
        map.put(KEY_S25, YunOSUtils.getYunOSInfo());

        return map;
    }

}
