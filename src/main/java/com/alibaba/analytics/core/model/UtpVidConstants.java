/*
 * Holds one shared string key constant, UTPVID_T.
 */
package com.alibaba.analytics.core.model;

public class UtpVidConstants {

    public static final String utpVidKey = "UTPVID_T";
}
