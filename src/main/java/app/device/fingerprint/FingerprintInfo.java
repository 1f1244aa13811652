/*
 * Assembles the full fingerprint as a JSONObject by merging the device-id, device-info and
 * app-info maps under a version tag. The merge order settles collisions: each later putAll
 * overwrites earlier keys, so app info beats device info, which beats device ids and the V tag. In
 * debug mode the map is first sorted by key, and the JSON and build time are logged. Otherwise the
 * HashMap's own order is kept.
 */
package app.device.fingerprint;

import android.content.Context;

import com.ta.utdid2.android.utils.StringUtils;

import app.device.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FingerprintInfo {

    private static final String VERSION = "1.0";

    private static final String KEY_V = "V";

    public static JSONObject toJsonObject(Context context) {
        JSONObject jsonObject;
        if (Logger.isDebug()) {
            long start = System.currentTimeMillis();
            jsonObject = new JSONObject(StringUtils.sortMapByKey(buildFingerprintMap(context)));
            Logger.debug(jsonObject.toString());
            Logger.debug("getFPInfo time:" + (System.currentTimeMillis() - start));
        } else {
            jsonObject = new JSONObject(buildFingerprintMap(context));
        }
        return jsonObject;
    }

    /**
     * 合并设备标识、设备信息和应用信息
     */
    private static Map<String, String> buildFingerprintMap(Context context) {
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put(KEY_V, VERSION);

        infoMap.putAll(DeviceIdCollector.collectDeviceIds(context));
        infoMap.putAll(DeviceInfoCollector.collectDeviceInfo(context));
        infoMap.putAll(AppInfoCollector.collectAppInfo(context));

        return infoMap;
    }

}
