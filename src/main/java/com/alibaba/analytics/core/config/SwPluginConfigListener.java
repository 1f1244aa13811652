/*
 * Turns the plugin on through the analytics runtime when the sw_plugin key, matched in any letter
 * case, changes to true.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.runtime.AnalyticsManager;

@Deprecated
public class SwPluginConfigListener implements ConfigManager.ConfigListener {
    public static final String KEY = "sw_plugin";

    @Override
    public void onConfigChanged(String key, String value) {
        if (KEY.equalsIgnoreCase(key)) {
            boolean isEnable = false;
            try {
                isEnable = Boolean.parseBoolean(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only turning on happens here, so any value other than "true" leaves the plugin as it
            // was.
            if (isEnable) {
                AnalyticsManager.getInstance().enableSwPlugin();
            }
        }
    }

}
