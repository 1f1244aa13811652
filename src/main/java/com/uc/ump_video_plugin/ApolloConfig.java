package com.uc.ump_video_plugin;

import android.content.Context;

import com.uc.apollo.Settings;

/**
 * Sets up the Apollo core and reports its version.
 */
public class ApolloConfig {

    public static void init(Context context) {
        Settings.setContext(context.getApplicationContext());
    }

    public static String getVersion() {
        return Settings.getVersion();
    }
}
