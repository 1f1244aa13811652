/*
 * Converts dip to pixels with the system density, rounded to the nearest pixel: 10 dip at density
 * 2.75 gives 28.
 */
package com.taobao.monitor.display.utils;

import android.content.res.Resources;

public class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
