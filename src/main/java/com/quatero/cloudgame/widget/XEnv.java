/*
 * Resolves which backend environment the app uses and derives per-environment values from it. sEnv
 * starts at -1, meaning unset; init loads it from the "env_android" preference through
 * StorageTools, and getEnv forces it to 0 if it is still unset. The host, app-key and key-number
 * getters read sEnv directly and map -1 or any unknown value to the online case, 0. App keys come
 * from the SecurityGuard static data store, with the environment used as the index.
 */
package com.quatero.cloudgame.widget;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

// Environment index: 0 = online, 1 = pre-release, 2 = daily; anything else is treated as online.
public class XEnv {
    public static final String MTOP_DAILY = "mtop-daily.example";
    public static final String MTOP_PRE = "mtop-pre.example";
    public static final String MTOP_ONLINE = "mtop-online.example";

    public static final String APP_SCHEME = "otthelper";

    /**
     * -1 marks "not yet loaded". init only overwrites the field in that state, so a value set
     * earlier is kept.
     */
    public static int sEnv = -1;
    /**
     * Cache for getAppkey, where empty means not fetched yet. Once filled it is never cleared, so
     * changing sEnv afterwards does not change the returned key.
     */
    public static String sAppKey = "";


    /**
     * Looks up a key for an explicit index without touching the cache. An index such as 5 is first
     * clamped to 0, and the method returns "-1" when the store manager or its component is
     * unavailable.
     */
    public static String getAppKeyByEnv(int index) {
        if (index != 2
                && index != 1
                && index != 0) {
            index = 0;
        }
        LogUtil.logd("XEnv", "getAppKeyByIndex, env=" + index);
        SecurityGuardManager sgm = SecurityGuardManager.getInstance(ContextUtil.mContext);
        if (sgm == null) {
            return "-1";
        }
        IStaticDataStoreComponent ds = sgm.getStaticDataStoreComp();
        if (ds == null) {
            return "-1";
        }
        String key = ds.getAppKeyByIndex(index);
        LogUtil.logd("XEnv", "Get app key : " + key + ",env=" + index);
        return key;
    }

    /**
     * Fetches the key for the current sEnv once and caches it. Calling this before init leaves
     * sEnv at -1, which maps to index 0, and that key is then cached. The "-1" failure results are
     * not cached, so a later call retries.
     */
    public static String getAppkey() {
        if (!TextUtils.isEmpty(sAppKey)) {
            return sAppKey;
        }
        int index = sEnv;
        if (index != 2
                && index != 1
                && index != 0) {
            index = 0;
        }
        SecurityGuardManager sgm = SecurityGuardManager.getInstance(ContextUtil.mContext);
        if (sgm == null) {
            return "-1";
        }
        IStaticDataStoreComponent ds = sgm.getStaticDataStoreComp();
        if (ds == null) {
            return "-1";
        }
        sAppKey = ds.getAppKeyByIndex(index);
        return sAppKey;
    }

    /**
     * Returns "" rather than null when the store or the value is missing, so callers can test the
     * result with isEmpty alone.
     */
    public static String getSecurityGuardExtraDataBy(String key) {
        SecurityGuardManager sgm = SecurityGuardManager.getInstance(ContextUtil.mContext);
        if (sgm == null) {
            return "";
        }
        IStaticDataStoreComponent ds = sgm.getStaticDataStoreComp();
        if (ds == null) {
            return "";
        }
        String v = ds.getExtraData(key);
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        return "";
    }

    /**
     * An unset (-1) or out-of-range sEnv yields the same host as env 0; getChannelHost follows the
     * same rule.
     */
    public static String getAccsHost() {
        int env = sEnv;
        if (env == 0) {
            return "openacs.m.taobao.com";
        } else if (env == 1) {
            return "msgacs.wapa.taobao.com";
        } else if (env == 2) {
            return "msgacs.waptest.taobao.com";
        }
        return "openacs.m.taobao.com";
    }

    public static String getChannelHost() {
        int env = sEnv;
        if (env == 0) {
            return "openjmacs.m.taobao.com";
        }
        if (env == 1) {
            return "msgacs.wapa.taobao.com";
        }
        if (env == 2) {
            return "acs.waptest.taobao.com";
        }
        return "openjmacs.m.taobao.com";
    }

    /**
     * Unlike the other getters, this one writes 0 back into sEnv, so a later init call no longer
     * reads the preference.
     */
    public static int getEnv() {
        if (sEnv == -1) {
            sEnv = 0;
        }
        return sEnv;
    }

    /**
     * Needs a Context that StorageTools can open. If the file cannot be opened, getPreferenceInt
     * returns 0 and the online environment is chosen.
     */
    public static void init(Context appCtx) {
        if (sEnv == -1) {
            sEnv = StorageTools.getPreferenceInt(appCtx, "env_android", 0);
        }
    }
    /**
     * Only env 2 yields 0. Envs 0 and 1, the unset value and unknown values all yield 10.
     */
    public static int getPubKey() {
        int env = sEnv;
        if (env == 0) {
            return 10;
        }
        if (env == 1) {
            return 10;
        }
        if (env == 2) {
            return 0;
        }
        return 10;
    }
}
