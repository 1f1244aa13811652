/*
 * Stand-in for the SLS log producer's log record (outside code, not served): its key/value
 * contents.
 */
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    Map<String, String> getContent() {
        return content;
    }
}
