/*
 * Gives a fragment's fully qualified class name, or an empty string for null.
 */
package com.taobao.monitor.common.util;

import android.support.v4.app.Fragment;

public class FragmentUtils {
    private FragmentUtils() {
    }

    public static String getFragmentName(Fragment fragment) {
        return fragment == null ? "" : fragment.getClass().getName();
    }
}
