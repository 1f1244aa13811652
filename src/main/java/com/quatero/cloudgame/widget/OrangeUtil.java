/*
 * Reads remote configuration through the CGOrangeProtocol service obtained from
 * QuateRoGameService. It falls back to the caller's default, or to an empty map, when the service
 * is absent or throws. The class keeps no state, and getInstance returns one shared instance.
 * QW_NAMESPACE and the count keys are names that callers pass as space and key.
 */
package com.quatero.cloudgame.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.orange.CGOrangeProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 桔子配置相关逻辑处理
 */
public class OrangeUtil {
    public static final String TAG = "OrangeUtil";
    public static final String QW_NAMESPACE = "ott_helper_global_config";
    //悬浮窗权限引导弹出次数
    public static final String QW_FLOAT_PERMISSION_SHOW_COUNT = "permission_float_show_count";
    //通知权限引导弹出次数
    public static final String QW_NOTIFICATION_PERMISSION_SHOW_COUNT = "permission_notification_show_count";

    public static OrangeUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The JVM initialises LazyHolder only on first access, so the shared instance is built on the
     * first getInstance call without explicit locking.
     */
    private static class LazyHolder {
        public static final OrangeUtil INSTANCE = new OrangeUtil();
    }

    public OrangeUtil() {
    }

    public String getConfig(@Nullable String space, @NonNull String key, @Nullable String def) {
        try {
            CGOrangeProtocol orangeService = QuateRoGameService.getService(CGOrangeProtocol.class);
            if (orangeService != null) {
                // The service's answer is passed through unchanged, including null; def is
                // returned only when the service is missing or an exception is thrown.
                String value = orangeService.getConfig(space, key, def);
                LogUtil.logd(TAG, "get orange Config + ,key=" + key + "value=" + value + "defaultValue=" + def);
                return value;
            }
        } catch (Exception e) {

        }
        return def;
    }

    public Map<String, String> getConfigs(String space) {
        try {
            CGOrangeProtocol orangeService = QuateRoGameService.getService(CGOrangeProtocol.class);
            if (orangeService != null) {
                Map<String, String> configs = orangeService.getConfigs(space);
                if (configs != null) return configs;
            }
        } catch (Exception e) {
        }
        // Returns a new empty map on any failure or null result, so callers can iterate without a
        // null check.
        return new HashMap<>();
    }
}
