/*
 * Builds a text description of the window's top notch and bottom inset for an activity, in the
 * form "0,0,0,top_0,bottom,0,0". On API 28 and up the top value comes from the platform
 * DisplayCutout. On API 26–27 it comes from a vendor probe chosen by Build.BRAND, which uses
 * reflection into vendor classes, a system property, or framework dimen resources. The bottom
 * value comes from the window insets and is also kept in a static field. The reflective helpers
 * catch their own failures and return a default, so a missing vendor API yields no notch rather
 * than an exception.
 */
package com.alibaba.cloudgame.patch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * Starts at -1. getNotchBounds overwrites it with the bottom system-window inset whenever
     * insets are available, and the value is shared by all callers.
     */
    private static int lastBottomInset = -1;

    private static boolean isMiuiNotch() {
        // Reads the notch property through getSystemProperty, where "1" means a notch. Any read
        // failure yields the default "0", which gives false.
        String notchInfo = getSystemProperty("ro.miui.notch", "0");
        LogUtil.e("NotchBounds", "notchBoundsBuilder Redmi notchInfo : " + notchInfo);
        return notchInfo.equals("1");
    }

    private static boolean hasNotchHuawei(Context context) {
        boolean hasNotch = false;
        try {
            // Loads the vendor class through the app's class loader. On devices without it the
            // load throws, which is caught and reported as no notch.
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = notchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (Boolean) method.invoke(notchSizeUtil);
        } catch (Exception e) {
            LogUtil.e("NotchBounds", "hasNotchInScreenForHuawei " + e.getMessage());
        }

        return hasNotch;
    }

    /**
     * Passed as the argument to the vendor isFeatureSupport call in hasNotchVivo.
     */
    public static final int FEATURE_SUPPORT_CODE = 0x00000020;

    private static boolean hasNotchVivo(Context context) {
        boolean hasNotch = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            // Scans the declared methods by name, ignoring case, instead of looking up an exact
            // signature. The first match is invoked and the loop stops; if none matches, hasNotch
            // stays false.
            Method[] methods = ftFeature.getDeclaredMethods();

            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                    hasNotch = (Boolean) method.invoke(ftFeature, FEATURE_SUPPORT_CODE);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e("NotchBounds", "hasNotchInScreenForVivo " + e.getMessage());
        }

        return hasNotch;
    }

    private static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Returns "" when the activity is null, the API level is below 23, or the decor view has no
     * root insets yet. Otherwise it writes an optional top part "0,0,0,N", then "_", then the
     * bottom part. For example, API 30 with a cutout safe top inset of 80 and a bottom inset of
     * 130 gives "0,0,0,80_0,130,0,0", while API 25 gives "_0,130,0,0".
     */
    public static String getNotchBounds(Activity activity) {
        StringBuilder bounds = new StringBuilder();
        if (activity != null) {
            View rootView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 23) {
                WindowInsets insets = rootView.getRootWindowInsets();
                if (null != insets) {
                    int overrideTopInset = -1;
                    if (Build.VERSION.SDK_INT >= 28) {
                        // On API 28 and up the vendor probes are skipped entirely. If no cutout is
                        // reported, the top part stays empty.
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(cutout.getSafeInsetTop());
                        }
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        if ("huawei".equalsIgnoreCase(Build.BRAND) && hasNotchHuawei(activity)) {
                            int[] sizes = getNotchSizeHuawei(activity);
                            if (sizes != null && sizes.length == 2) {
                                // Uses the second element of the vendor's notch size array as the
                                // top inset.
                                overrideTopInset = sizes[1];
                            }
                        } else if ("HONOR".equalsIgnoreCase(Build.BRAND) && hasNotchHuawei(activity)) {
                            int[] sizes = getNotchSizeHuawei(activity);
                            if (sizes != null && sizes.length == 2) {
                                overrideTopInset = sizes[1];
                            }
                        } else if ("xiaomi".equalsIgnoreCase(Build.BRAND) && isMiuiNotch()) {
                            // Yields -1 when the dimen is missing, and then no top part is
                            // written.
                            overrideTopInset = getNotchHeightXiaomi(activity);
                        } else if ("Redmi".equalsIgnoreCase(Build.BRAND) && isMiuiNotch()) {
                            overrideTopInset = getNotchHeightXiaomi(activity);
                            LogUtil.e("NotchBounds", "notchBoundsBuilder Redmi " + overrideTopInset);
                        } else if ("oppo".equalsIgnoreCase(Build.BRAND) && activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                            // getNotchHeightOppo and getNotchHeightVivo report the status bar
                            // height, or 0 if the lookup fails.
                            overrideTopInset = getNotchHeightOppo(activity);
                        } else if ("vivo".equalsIgnoreCase(Build.BRAND) && hasNotchVivo(activity)) {
                            overrideTopInset = getNotchHeightVivo(activity);
                        }
                        // Any value of 0 or more produces a top part, including a 0 from a failed
                        // status-bar-height lookup.
                        if (overrideTopInset >= 0) {
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(0);
                            bounds.append(",");
                            bounds.append(overrideTopInset);
                        }
                    }

                    bounds.append("_");
                    if (Build.VERSION.SDK_INT >= 23) {
                        lastBottomInset = insets.getSystemWindowInsetBottom();
                    }

                    // The bottom inset goes in the second of the four slots, after a leading 0.
                    if (lastBottomInset >= 0) {
                        bounds.append(0);
                        bounds.append(",");
                        bounds.append(lastBottomInset);
                        bounds.append(",");
                        bounds.append(0);
                        bounds.append(",");
                        bounds.append(0);
                    } else {
                        bounds.append(-1);
                        bounds.append(",");
                        bounds.append(-1);
                        bounds.append(",");
                        bounds.append(-1);
                        bounds.append(",");
                        bounds.append(-1);
                    }
                }
            }
        }

        LogUtil.e("NotchBounds", "notchBoundsBuilder " + bounds);
        return bounds.toString();
    }

    /**
     * Looks up the framework status_bar_height dimen by name. An identifier of 0 means the dimen
     * is absent, and the method falls through to return 0.
     */
    private static int getNotchHeightOppo(Context context) {
        try {
            Resources resources = context.getResources();
            @SuppressLint("DiscouragedApi") int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception e) {
            LogUtil.e("NotchBounds", "getNotchHeightForOppo " + e.getMessage());
        }

        return 0;
    }

    private static int getNotchHeightVivo(Context context) {
        try {
            Resources resources = context.getResources();
            @SuppressLint("DiscouragedApi") int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception e) {
            LogUtil.e("NotchBounds", "getNotchHeightForVivo " + e.getMessage());
        }

        return 0;
    }

    /**
     * Reads the framework notch_height dimen. The -1 it returns when the dimen is absent is
     * treated by getNotchBounds as no notch.
     */
    private static int getNotchHeightXiaomi(Context context) {
        Resources resources = context.getResources();
        @SuppressLint("DiscouragedApi") int identifier = resources.getIdentifier("notch_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : -1;
    }

    private static int[] getNotchSizeHuawei(Context context) {
        // Starts as {0, 0}, so a failed reflective call still returns a two-element array. A null
        // returned by the vendor call is handled by the caller's null check.
        int[] notchSize = new int[] { 0, 0 };

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = notchSizeUtil.getMethod("getNotchSize");
            notchSize = (int[]) method.invoke(notchSizeUtil);
        } catch (Exception e) {
            LogUtil.e("NotchBounds", "getNotchSizeForHuawei " + e.getMessage());
        }

        return notchSize;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String, String) through reflection. Any
     * failure prints the stack trace and returns defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;

        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            value = (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
