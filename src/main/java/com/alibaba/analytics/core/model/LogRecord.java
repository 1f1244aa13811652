package com.alibaba.analytics.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One log record. The args are copied, so the caller may reuse its map.
 */
public class LogRecord {
    public String page;
    public String eventId;
    public String arg1;
    public String arg2;
    public String arg3;
    public Map<String, String> args;

    public LogRecord(String page, String eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        this.page = page;
        this.eventId = eventId;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.args = args == null ? new HashMap<String, String>() : new HashMap<String, String>(args);
    }
}
