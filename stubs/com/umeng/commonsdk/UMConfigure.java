/*
 * Stand-in for the Umeng common SDK configuration (outside code, not served). It keeps the
 * process-event switch.
 */
package com.umeng.commonsdk;

import android.util.Log;

public class UMConfigure {

    private static boolean sProcessEvent;

    public static void setProcessEvent(boolean enable) {
        sProcessEvent = enable;
        Log.d("UMConfigure", "process event " + sProcessEvent);
    }
}
