/*
 * Fills a caller's map with shared tracking fields: device and channel identifiers, user id and
 * role, local time, version, package name and environment. Values come from XUtils, XEnv,
 * PassportUtils and the context stored in ContextUtil, and existing entries under these keys are
 * overwritten, with empty strings where no value applies.
 */
package com.quatero.cloudgame.widget;

import android.util.Log;

import com.quatero.cloudgame.framework.passport.PassportUtils;

import java.util.Map;

/**
 * description ut 上报工具
 */

public class CGUtUtil {

    /**
     * 增加手淘ut 共用参数
     *
     * @param properties 需要上报的参数
     */

    public static void addCommonProp(Map<String, String> properties) {

        if (null == properties) {
            return;
        }

        String guid = null;
        // Only the GUID lookup is guarded: an error there is logged and guid is written as an
        // empty string below.
        try {
            guid = XUtils.getGUID(ContextUtil.getContext());
        } catch (Exception e) {
            Log.e("CGUtUtil", Log.getStackTraceString(e));
        }

        properties.put("utdid", XUtils.getUtdid());
        properties.put("user_id",
                PassportUtils.isLogin() ? PassportUtils.getUserId() : "");
        properties.put("localTime", String.valueOf(System.currentTimeMillis()));
        properties.put("pid", XUtils.getChannelIdFromResources(ContextUtil.getContext()));
        properties.put("guid", null != guid ? guid : "");

        // role is "vip" or "normal" for a logged-in user and empty otherwise.
        properties
                .put("role", PassportUtils.isLogin() ? (PassportUtils.isVip() ? "vip" : "normal")
                        : "");

        properties.put("version_code", XUtils.getVersionName(ContextUtil.getContext()));
        properties.put("package_name", XUtils.getAppPackageName(ContextUtil.getContext()));
        properties.put("env", String.valueOf(XEnv.getEnv()));

        /* uuid */
        properties.put("uuid", "");
        /* license */
        properties.put("license", "");
    }
}
