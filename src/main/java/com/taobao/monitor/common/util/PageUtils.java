package com.taobao.monitor.common.util;

import android.support.v4.app.Fragment;

public class PageUtils {
    private PageUtils() {
    }

    /**
     * The host activity's class name and the fragment's class name, joined by "_".
     */
    public static String getFullPageName(Fragment fragment) {
        return ActivityUtils.getActivityName(fragment.getActivity()) + "_" + fragment.getClass().getName();
    }

    public static String getPageName(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }
}
