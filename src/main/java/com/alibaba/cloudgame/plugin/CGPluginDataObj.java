package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.ssl.PluginUpdateListener;

/**
 * Install state of one SDK plug-in: its flags, readiness, the attempt count and the listeners of
 * the current attempt (kept so the next attempt can unregister them).
 */
public class CGPluginDataObj {
    /**
     * A failed install is tried again until this many attempts were made.
     */
    static final int MAX_INSTALL_COUNT = 3;

    public String mPluginName;
    /**
     * Left out of the SDK: not installed.
     */
    public boolean mExcludePlugin;
    /**
     * Installed, but the SDK init does not wait for it and its result is not reported.
     */
    public boolean mNotDependentPlugin;
    public volatile boolean mIsPluginReady;
    /**
     * Number of the current install attempt, from 1.
     */
    public int mCurrentInstallCount = 1;

    private PluginInitListener mPluginInitListener;
    private PluginUpdateListener mPluginUpdateListener;

    public boolean isPluginReady() {
        return mIsPluginReady;
    }

    public boolean needTryAgain() {
        return mCurrentInstallCount < MAX_INSTALL_COUNT;
    }

    public PluginInitListener getPluginInitListener() {
        return mPluginInitListener;
    }

    public void setPluginInitListener(PluginInitListener pluginInitListener) {
        mPluginInitListener = pluginInitListener;
    }

    public PluginUpdateListener getPluginUpdateListener() {
        return mPluginUpdateListener;
    }

    public void setPluginUpdateListener(PluginUpdateListener pluginUpdateListener) {
        mPluginUpdateListener = pluginUpdateListener;
    }
}
