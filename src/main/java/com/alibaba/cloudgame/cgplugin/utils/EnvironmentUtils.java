/*
 * Reads the host app's version name and channel id through XUtils, using the Context held by
 * CGPluginManager.
 */
package com.alibaba.cloudgame.cgplugin.utils;

import android.content.Context;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.quatero.cloudgame.widget.XUtils;

/**
 * App version and channel of the host that initialised CGPluginManager; "" before init.
 */
public class EnvironmentUtils {

    public static String getAppVersionName() {
        // The Context is fetched on each call, so values appear once CGPluginManager holds one,
        // and an early empty result is never cached.
        Context context = CGPluginManager.instance().getContext();
        return context == null ? "" : XUtils.getVersionName(context);
    }

    public static String getChannel() {
        Context context = CGPluginManager.instance().getContext();
        return context == null ? "" : XUtils.getChannelIdFromResources(context);
    }
}
