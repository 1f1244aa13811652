/*
 * Collects one plugin-install record through setters that each return the same instance, then
 * commit sends it to AppMonitor. On the first commit in the class's lifetime, it registers the
 * "quatero_plugin"/"plugin_install" point with its dimension names. A static flag shared by all
 * instances prevents registering again. Every field is sent as a string dimension value, and the
 * record is then logged through toString. commit also changes mStatusStr, so a second commit on
 * the same instance appends the network suffix a second time.
 */
package com.alibaba.cloudgame.cgplugin.log.monitor;

import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.protocol.CGPluginInstallMonitorProtocol;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.taobao.tao.log.TLog;

public class QWPluginInstallMonitor implements CGPluginInstallMonitorProtocol {
    private String mName = "";
    private String mCode = "";
    private String mStep = "";
    private String mDetail = "";
    private String mStatusStr = "";
    /**
     * Defaults to 1 so an event with no count set reports a retrycount of "1"; mTime defaults to
     * 0.
     */
    private int mCount = 1;
    private long mTime = 0;
    private String mBaseVersion = "";
    private String mPluginVersion = "";
    private boolean mUpdated = false;

    /**
     * Status strings that callers pass to setStatus. They are sent in the "statusStr" dimension,
     * possibly with a "_net" suffix.
     */
    public static final String STATUS_START = "start";
    public static final String STATUS_START_BACKUP = "start_backup";
    public static final String STATUS_UPDATE_START = "update_start";
    public static final String STATUS_UPDATE_START_BACKUP = "update_start_backup";
    public static final String STATUS_UPDATE_SUCCESS = "update_success";
    public static final String STATUS_UPDATE_FAILED = "update_failed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_SUCCESS = "success";

    public static final int STATUS_INSTALL_START = 1;
    public static final int STATUS_INSTALL_SUCCESS = 3;
    public static final int STATUS_INSTALL_FAILED = 4;

    private static final String TAG = "QW.Home.Monitor";

    /**
     * These names match the string literals that commit registers and sets. Renaming one means
     * changing both places, or values stop matching registered dimensions.
     */
    private static final String MODULE = "quatero_plugin";
    private static final String MONITOR_POINT = "plugin_install";
    private static final String KEY_STATUS = "status";
    private static final String KEY_STATUS_STR = "statusStr";
    private static final String KEY_CODE = "code";
    private static final String KEY_STEP = "step";
    private static final String KEY_COUNT = "retrycount";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_PLUGIN_VERSION = "pluginVersion";
    private static final String KEY_BASE_VERSION = "pluginBaseVersion";
    private static final String KEY_TIME = "time";
    private static final String KEY_NAME = "name";
    private static final String KEY_UPDATED = "isUpdated";

    /**
     * Static, so the point is registered once per class load and not once per instance.
     */
    private static boolean mRegistered = false;


    @Override
    public void commit() {
        if (!mRegistered) {
            AppMonitor.register("quatero_plugin", "plugin_install", null, DimensionSet.create()
                    .addDimension("status").addDimension("statusStr").addDimension("code").addDimension("step")
                    .addDimension("retrycount").addDimension("detail").addDimension("pluginVersion").addDimension("pluginBaseVersion").addDimension("isUpdated")
                    .addDimension("time").addDimension("name"));
            mRegistered = true;
        }
        // A detail containing "network" (case-sensitive) adds a suffix to the status, so "failed"
        // is sent as "update_failed" or "failed_net" and the network failures can be counted
        // apart. The check passes over null and empty details.
        if (!TextUtils.isEmpty(mDetail)) {
            if (mDetail.contains("network")) {
                mStatusStr += "_net";
            }
        }
        DimensionValueSet valueSet = DimensionValueSet.create();
        valueSet.setValue("statusStr", mStatusStr);
        valueSet.setValue("code", mCode);
        valueSet.setValue("step", mStep);
        // Numbers and the boolean are sent as text: a count of 2, a time of 1500 and updated true
        // become "2", "1500" and "true".
        valueSet.setValue("retrycount", String.valueOf(mCount));
        valueSet.setValue("detail", mDetail);
        valueSet.setValue("pluginVersion", mPluginVersion);
        valueSet.setValue("time", String.valueOf(mTime));
        valueSet.setValue("name", mName);
        valueSet.setValue("pluginBaseVersion", mBaseVersion);
        valueSet.setValue("isUpdated", String.valueOf(mUpdated));
        AppMonitor.Stat.commit("quatero_plugin", "plugin_install", valueSet, null);
        TLog.loge("CGPlugin.Monitor", "------commit2:" + this);
    }

    @Override
    public String toString() {
        return "name=" + mName + ",status=" + mStatusStr + ",mCode=" + mCode + ",mCount="
                + mCount + ",mStep=" + mStep + ",time=" + mTime + ",mPluginVersion=" + mPluginVersion + ",mBaseVersion=" + mBaseVersion + ",mUpdated=" + mUpdated + ",mDetail=" + mDetail;
    }

    /**
     * Every setter below stores its argument without checks and returns this, so calls chain up to
     * commit.
     */
    @Override
    public QWPluginInstallMonitor setBaseVersion(String version) {
        mBaseVersion = version;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setUpdated(boolean updated) {
        mUpdated = updated;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setVersion(String version) {
        mPluginVersion = version;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setStatus(String status) {
        mStatusStr = status;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setStep(String step) {
        mStep = step;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setDetail(String detail) {
        mDetail = detail;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setCode(String code) {
        mCode = code;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setTime(long time) {
        mTime = time;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public QWPluginInstallMonitor setCount(int retryCount) {
        mCount = retryCount;
        return this;
    }
}
