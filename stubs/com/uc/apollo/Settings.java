// Stand-in for the UC Apollo media SDK's com.uc.apollo.Settings: the SDK-wide settings. It keeps
// the context the player core is set up with and reports the core's version.
package com.uc.apollo;

import android.content.Context;

public class Settings {

    /** The stand-in core has no release number of its own. */
    private static final String VERSION = "0.0.0-standin";

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getVersion() {
        return VERSION;
    }
}
