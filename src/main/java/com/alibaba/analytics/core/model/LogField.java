package com.alibaba.analytics.core.model;

/**
 * Names of the standard log fields; a field's name is its key in a log's args.
 */
public enum LogField {
    EVENTID,
    ARG1,
    ARG2
}
