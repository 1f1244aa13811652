package com.calbetra.agileplugin.ssl;

public class PluginResult {
    public static class UpdateInfo {
        public String pluginName;
        public long versionCode;
        public String versionName;
        public String md5;
        public String filePath;
        public boolean installed;
        public long lastModified;
        public int size;
        public String downloadUrl;
        public boolean mandatory;
        public int flags;
    }

    public boolean success = false;
    public int errorCode = 0;
    public String message = "";
    public UpdateInfo info;
}
