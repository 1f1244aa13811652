// Stand-in for the "speed edition" switch SDK (com.taobao.android.speed), which is not served by
// Maven Central. A business counts as speed edition when the system property
// "tbspeed.<biz>" is "true"; nothing sets it, so the app runs as the normal edition.
package com.taobao.android.speed;

import android.content.Context;

public class TBSpeed {
    private TBSpeed() {
    }

    public static boolean isSpeedEdition(Context context, String biz) {
        return Boolean.parseBoolean(System.getProperty("tbspeed." + biz, "false"));
    }
}
