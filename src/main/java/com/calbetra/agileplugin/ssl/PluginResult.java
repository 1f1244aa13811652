/*
 * Plain data holder for the result of an update query: a success flag, an error code and a
 * message, defaulting to false, 0 and empty, plus an optional UpdateInfo describing the offered
 * plugin build.
 */
package com.calbetra.agileplugin.ssl;

public class PluginResult {
    public static class UpdateInfo {
        public String md5;
        public long versionCode;
        public String versionName;
        public String downloadUrl;
        public String extend;
        public boolean skipPrepare;
        public long lastModified;
        public int size;
        public String releaseNote;
        public boolean mandatory;
        public int upgradeType;
    }

    public boolean success = false;
    public int errorCode = 0;
    public String message = "";
    public UpdateInfo info;
}
