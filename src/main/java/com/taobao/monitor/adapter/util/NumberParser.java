package com.taobao.monitor.adapter.util;

import android.text.TextUtils;

public class NumberParser {

    /**
     * Null, empty or unparsable text returns defaultValue unchanged, so
     * parseFloatOrDefault("1.5x", 0f) gives 0f.
     */
    public static float parseFloatOrDefault(String value,float defaultValue){
        float result = defaultValue;
        try {
            if(!TextUtils.isEmpty(value)){
                result = Float.parseFloat(value);
            }
        }catch (Exception e){
            // malformed input falls back to the default
        }

        return result;
    }

    /**
     * Same contract as parseFloatOrDefault, but for ints.
     */
    public static int parseIntOrDefault(String value,int defaultValue){
        int result = defaultValue;
        try {
            if(!TextUtils.isEmpty(value)){
                result = Integer.parseInt(value);
            }
        }catch (Exception e){
            // malformed input falls back to the default
        }
        return result;
    }

}
