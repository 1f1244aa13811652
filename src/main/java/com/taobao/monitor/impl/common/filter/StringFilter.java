package com.taobao.monitor.impl.common.filter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringFilter {

    /**
     * Plain list: duplicates are kept and lookups are linear; null or empty strings are never
     * added nor reported as whitelisted.
     */
    private static final List<String> whitelist = new ArrayList<>();


    public static void clear(){
        whitelist.clear();
    }

    public static boolean isWhitelisted(String string) {
        if (TextUtils.isEmpty(string)) return false;
        return whitelist.contains(string);
    }

    public static void addToWhitelist(String key) {
        if (TextUtils.isEmpty(key)) return;
        whitelist.add(key);
    }



}
