package com.alibaba.analytics.utils;

public class ParseUtils {

    /**
     * Parses decimal text, ignoring surrounding spaces; throws NumberFormatException otherwise.
     */
    public static int parseInteger(String value) {
        return Integer.parseInt(value.trim());
    }
}
