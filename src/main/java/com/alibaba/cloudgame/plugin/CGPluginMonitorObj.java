package com.alibaba.cloudgame.plugin;

/**
 * One install or update record of an SDK plug-in, reported as JSON through the monitor services.
 */
public class CGPluginMonitorObj {
    public String mPluginName;
    public String mPluginVerCode;
    public String mPluginVerName;
    public String mTimeDetail;
    public String mLoadType;
    public String mProcessName;
    public String mErrorDetail;
    public String mErrorCode;
    public String mErrorException;
    public String mCurrentStep;
    public String mUpdateFromVersion;
    public String mUpdateToVersion;
    public String mUpdateErrorCode;
    /**
     * Milliseconds from the install start.
     */
    public long mInstallTime;
    /**
     * Free bytes on the cache volume when an install failed.
     */
    public long mSpaceSize;
    public boolean mIsInstallSuccess;
    public boolean mNotDependentPlugin;
    public boolean mIsUpdateType;
    public boolean mIsUpdateSuccess;
    public int mCurrentInstallCount;
    public boolean mRemoteDownload;
}
