package com.ta.utdid2.android.utils;

import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    /**
     * True for null, "" and text made of whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Returns a copy of the map ordered by key; null stays null.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return new TreeMap<String, String>(map);
    }
}
