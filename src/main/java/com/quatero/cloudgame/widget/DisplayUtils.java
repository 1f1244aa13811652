/*
 * Converts between dp and pixels, reports screen size and records the widest display cutout in dp
 * on API 28 and later. Metrics are cached in sDisplayMetrics from the first context seen. The
 * no-argument overloads use ContextUtil.mContext, which must be set before they run, and
 * setNotchInfo must run before getNotchWidth can report a non-zero width.
 */
package com.quatero.cloudgame.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

public class DisplayUtils {

    public static DisplayMetrics sDisplayMetrics;

    public static Integer sNotchWidthDP;

    public static int dip2px(float dipValue) {
        return dip2px(ContextUtil.mContext, dipValue);
    }

    public static int dip2px(Context context, float dipValue) {
        // Reads density from the given context on every call instead of from the cache.
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dp(int pxValue) {
        Context context = ContextUtil.mContext;
        initDisplayMetrices(context);
        float scale = sDisplayMetrics.density;
        // Uses the cached density and rounds to nearest: 100 px at density 2.75 gives 36.36 + 0.5,
        // truncated to 36 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getHeightPixels() {
        return getHeightPixels(ContextUtil.mContext);
    }

    public static int getHeightPixels(Context context) {
        initDisplayMetrices(context);
        return sDisplayMetrics.heightPixels;
    }

    public static int getWidthPixels() {
        return getWidthPixels(ContextUtil.mContext);
    }

    public static int getWidthPixels(Context context) {
        initDisplayMetrices(context);
        return sDisplayMetrics.widthPixels;
    }

    public static void initDisplayMetrices(Context context) {
        // Only the first context is consulted; later calls with other contexts keep the first
        // metrics object.
        if (null == sDisplayMetrics) {
            sDisplayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static int getNotchWidth() {
        if (!isSupportNotchStyle()) {
            return 0;
        }
        if (sNotchWidthDP == null) {
            return 0;
        }
        return sNotchWidthDP;
    }

    public static boolean hasNotchWidth() {
        if (!isSupportNotchStyle()) {
            // Below API 28 this reports true, while getNotchWidth returns 0 there.
            return true;
        }
        if (sNotchWidthDP == null) {
            return false;
        }
        return true;
    }

    public static boolean isSupportNotchStyle() {
        if (Build.VERSION.SDK_INT >= 28) {
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void setNotchInfo(WindowInsets windowInsets) {
        // The width is recorded once; later insets are ignored while sNotchWidthDP is set.
        if (isSupportNotchStyle() && windowInsets != null && sNotchWidthDP == null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> list = displayCutout.getBoundingRects();
                if (list != null && list.size() > 0) {
                    int max = 0;
                    for (Rect rect : list) {
                        if (rect != null) {
                            // Keeps the widest bounding rect: rects 80 and 120 px wide give max
                            // 120, which at density 2 becomes 60 dp. A max of 0 leaves the value
                            // unset.
                            int tempWidth = Math.abs(rect.right - rect.left);
                            if (tempWidth > max) {
                                max = tempWidth;
                            }
                        }
                    }
                    if (max > 0) {
                        sNotchWidthDP = px2dp(max);
                        Log.d("Notch", "setNotchInfo, sNotchWidthDP=" + sNotchWidthDP);
                    }
                }
            }
        }
    }
}
