/*
 * Starts a plugin in one of two ways: through the agile plugin manager's install and update flow,
 * or by loading and starting an Application class directly when plugin mode is off. In plugin
 * mode, run() either installs at once or, in preload mode, asks for an update first and installs
 * once a result arrives or an 8-second timeout fires. Install, update and timeout callbacks share
 * the flags mStartInstall, mUpdated and mNeedInstallAfterUpdate to make sure only one install is
 * in flight. Results go to the plugin monitor and to overridable hooks that subclasses use.
 */
package com.alibaba.cloudgame.cgplugin.base;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.PluginResult;

import java.lang.reflect.Method;

public class XBasePlugin {
    private final static String TAG = "CGPlugin.Base";
    /**
     * Caps attempts, not extra retries: mCurrentCount starts at 1, the first failure raises it to
     * 2 and reinstalls, and the second failure fails 2 < 2, so an install is tried at most twice.
     */
    private final static int MAX_RETRY_COUNT = 2;
    private String mPluginName;
    private String mPluginFileName;
    private String mApplicationName;
    /**
     * Keeps runPlugin from starting a second install while one runs; a failed install clears it,
     * so the retry and the network-change reload can install again.
     */
    private boolean mStartInstall;

    /**
     * One-based number of the current install attempt, sent with the start, success and failure
     * events.
     */
    private int mCurrentCount = 1;
    /**
     * One-based update attempt number; it goes up after each reported update failure but not after
     * a success.
     */
    private int mCurrentUpdateCount = 1;
    private long mStartUpdateTime;
    private long mStartTime;

    /**
     * Set by either update callback once a real result arrives, so the timeout runnable then does
     * nothing.
     */
    private boolean mUpdated;
    /**
     * True only while run() waits on a preload update; the timeout clears it so that a late update
     * result does not install a second time.
     */
    private boolean mNeedInstallAfterUpdate;

    /**
     * Fallback when the preload update gives no result in time: it installs anyway. It is never
     * removed from the handler, so it still fires after a successful update, but mUpdated then
     * makes it a no-op.
     */
    Runnable mUpdateTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mUpdated) {
                LogUtil.d(TAG, "runPlugin when update time out " + mPluginName);
                mNeedInstallAfterUpdate = false;
                runPlugin();
            }
        }
    };

    public XBasePlugin(String pluginName, String pluginFileName, String applicationName) {
        mPluginName = pluginName;
        mPluginFileName = pluginFileName;
        mApplicationName = applicationName;
    }

    protected void initPlugin() {

    }

    /**
     * Stands in for the framework's Application setup: loads the class through the context's class
     * loader, builds it with its no-argument constructor, then calls attachBaseContext and
     * onCreate by reflection. It returns false if the class cannot be loaded, is not an
     * Application, or if either call throws.
     */
    public static boolean initApplication(Context context, String applicationName) {
        LogUtil.tloge(TAG, "XPlugin initApplication " + applicationName);
        final String className = applicationName;
        Application app = null;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class clazz = classLoader.loadClass(className);
            app = (Application) clazz.newInstance();
        } catch (Exception e) {
            LogUtil.e(TAG, "can not load application class, e=" + e);
            return false;
        }
        try {
            // attachBaseContext must run before onCreate so the new Application has a base context
            // when onCreate uses it.
            Method attachBaseContextMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext",
                    new Class[]{Context.class});
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(app, context);

            Method onCreateMethod = Application.class.getDeclaredMethod("onCreate");
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(app);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, className + "init application error: " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Guarded by mStartInstall, so only the first call starts an install and later calls return at
     * once until a failure clears the flag. Each call stamps mStartTime, which the install and
     * update events use as their start.
     */
    private void runPlugin() {
        LogUtil.d(TAG, "XBasePlugin runPlugin pluginName=" + mPluginName + " mStartInstall=" + mStartInstall);
        if (mStartInstall) {
            return;
        }
        mStartInstall = true;
        mStartTime = System.currentTimeMillis();
        // Each attempt registers fresh init and update listeners with the manager.
        AgilePluginManager.instance().install(mPluginName, new XBasePlugin.PluginInitListener(), new XBasePlugin.PluginUpdateListener(mPluginName));
        CGPluginManager.instance().getPluginMonitor().sendPluginStartEvent(mPluginName, mCurrentCount);

    }

    // 插件文件名称，可用来确认安装是否成功
    public String getPluginFileName() {
        return mPluginFileName;
    }

    // Agile Plugin插件名称
    public String getPluginName() {
        return mPluginName;
    }

    // 插件安装失败
    protected void onPluginInstallFail(InstallProgress result) {
        if (result != null) {
            LogUtil.e(TAG, "onInstallFail " + mPluginName);
        }
    }

    // 插件安装成功
    protected void onPluginInstallSuccess(InstallProgress result) {
        if (result != null) {
            LogUtil.e(TAG, "onInstallSuccess " + mPluginName);
        }
    }

    protected void onPluginUpdateFail(PluginResult updateResult) {
        if (updateResult != null) {
            LogUtil.e(TAG, "onPluginUpdateFail " + mPluginName);
        }
    }

    protected void onPluginUpdateSuccess(PluginResult updateResult) {
        if (updateResult != null) {
            LogUtil.d(TAG, "onPluginUpdateSuccess " + mPluginName);
        }
    }

    /**
     * Chooses among direct Application start, immediate install, and update-then-install in
     * preload mode, based on the manager's plugin mode and the two overridable mode hooks.
     */
    public void run() {
        if (CGPluginManager.instance().isPluginMode() && isAgilePluginMode()) {
            if (isPreloadMode()) {
                LogUtil.d(TAG, "first update " + mPluginName + " looper=" + Looper.myLooper());
                // The timeout is posted to the main looper whatever thread calls run(), and fires
                // after 8,000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(mUpdateTimeoutRunnable, 1000 * 8);
                mNeedInstallAfterUpdate = true;
                // Auto-update is turned off for this plugin, and the listener is added before
                // updatePlugin is called, so the explicit update's result reaches this object.
                AgilePluginManager.instance().disableAutoUpdatePlugin(mPluginName);
                AgilePluginManager.instance().addPluginUpdateListener(mPluginName, new PluginUpdateListener(mPluginName));
                AgilePluginManager.instance().updatePlugin(mPluginName);
            } else {
                runPlugin();
            }
        } else {
            LogUtil.d(TAG, "runInternal1");
            // The boolean from initApplication is not checked; initPlugin runs even when the
            // Application could not be started.
            XBasePlugin.initApplication(CGPluginManager.instance().getContext(), mApplicationName);
            initPlugin();
        }
    }

    /**
     * Overridable hook; the default keeps run() on the agile plugin path whenever the manager is
     * in plugin mode.
     */
    public boolean isAgilePluginMode() {
        return true;
    }

    /**
     * Overridable hook; by default no update is requested before installing.
     */
    public boolean isPreloadMode() {
        return false;
    }

    /**
     * Carries its own copy of the plugin name given at construction, and records update results on
     * the outer instance's flags and counters.
     */
    private class PluginUpdateListener implements com.calbetra.agileplugin.ssl.PluginUpdateListener {
        private String mPluginName;

        PluginUpdateListener(String pluginName) {
            mPluginName = pluginName;
        }

        @Override
        public void onUpdateFailure(PluginResult updateResult) {
            LogUtil.tloge(TAG, "update onFail " + mPluginName);
            // The failure is recorded with upgrade type -1 and empty extra info before the state
            // check, so even an ignored result is recorded.
            CGPluginInstallProxy.getInstance().addUpdatedPlugin(mPluginName, -1, "");
            // A state of 0 stops after recording the failure; any other value, negative
            // included, counts as a finished update and may trigger the install.
            if (updateResult.state == PluginResult.STATE_NONE) {
                return;
            }
            onPluginUpdateFail(updateResult);
            mUpdated = true;
            // A failed update still leads to an install when run() is waiting on it, so the plugin
            // starts with whatever version is already present.
            if (mNeedInstallAfterUpdate) {
                runPlugin();
            }
            String errorMsg = "";
            // Log.getStackTraceString can return an empty string for some network exceptions, so
            // the message falls back to the wrapped cause's message.
            if (updateResult.cause != null) {
                errorMsg = Log.getStackTraceString(updateResult.cause);
                if (TextUtils.isEmpty(errorMsg) && updateResult.cause.getCause() != null) {
                    errorMsg = updateResult.cause.getCause().getMessage();
                }
            }
            CGPluginManager.instance().getPluginMonitor().sendPluginUpdateFailedEvent(mPluginName, mCurrentUpdateCount, mStartTime, String.valueOf(updateResult.errorCode), errorMsg);
            mCurrentUpdateCount++;
        }

        @Override
        public void onUpdateSuccess(PluginResult updateResult) {
            LogUtil.d(TAG, "update onSuccess  mPluginName=" + mPluginName + " upgradeType=" + updateResult.upgradeType + " action=" + updateResult.state);
            // The upgrade type and extra info are recorded before the state check, as in
            // onUpdateFailure.
            CGPluginInstallProxy.getInstance().addUpdatedPlugin(mPluginName, updateResult.upgradeType, updateResult.extraInfo);
            // Unlike onUpdateFailure, any state of 0 or below is ignored here.
            if (updateResult.state <= 0) {
                return;
            }
            LogUtil.tloge(TAG, "update success " + updateResult.componentName);
            onPluginUpdateSuccess(updateResult);
            mUpdated = true;
            if (mNeedInstallAfterUpdate) {
                // initPluginVersion is called on the managed plugin before the install starts.
                AgilePluginManager.instance().getPlugin(mPluginName).initPluginVersion();
                runPlugin();
            }

            // Reuses mCurrentUpdateCount without raising it, so the success event carries the same
            // attempt number as the last failure event plus one.
            CGPluginManager.instance().getPluginMonitor().sendPluginUpdateSuccessEvent(mPluginName, mCurrentUpdateCount, mStartTime, updateResult.toVersion);
        }
    }

    /**
     * Reports install results for runPlugin and drives the retry.
     */
    private class PluginInitListener implements com.calbetra.agileplugin.PluginInitListener {
        @Override
        public void onInitFailure(InstallProgress installResult) {
            try {
                // The listener removes itself and clears mStartInstall before anything else;
                // without the clear, the retry's runPlugin call below would hit the guard and
                // return.
                AgilePluginManager.instance().removePluginInitListener(getPluginName(), this);
                mStartInstall = false;
                // A null result ends here with the flag cleared, so no failure event, no retry and
                // no hook call happen.
                if (installResult == null) {
                    return;
                }
                String errorMsg = "";
                if (installResult.getException() != null) {
                    errorMsg = Log.getStackTraceString(installResult.getException());
                    if (TextUtils.isEmpty(errorMsg) && installResult.getException().getCause() != null) {
                        errorMsg = installResult.getException().getCause().getMessage();
                    }
                }
                // The timing report is put in front of the error text with a semicolon, for
                // example "<report>;<stack trace>".
                errorMsg = installResult.getTimingReport() + ";" + errorMsg;
                CGPluginManager.instance().getPluginMonitor().sendPluginInstallFailedEvent(mPluginName, mCurrentCount, mStartTime, String.valueOf(installResult.getErrorCode()), errorMsg);
                mStartUpdateTime = System.currentTimeMillis() + 1000 * 15;
                // Only the last allowed attempt reaches onPluginInstallFail; earlier failures only
                // send a monitor event and retry.
                if (mCurrentCount < MAX_RETRY_COUNT) {
                    mCurrentCount++;
                    LogUtil.tloge(TAG, "retry mCurrentCount=" + mCurrentCount);
                    runPlugin();
                } else {
                    onPluginInstallFail(installResult);
                }
            } catch (Exception e) {
                // Anything thrown in the handler, including by subclass code reached through
                // runPlugin, is logged here instead of going back to the manager.
                LogUtil.printExcepton(e);
            }
        }

        @Override
        public void onInitSuccess(InstallProgress installResult) {
            // mStartInstall stays true after success, so later runPlugin calls, such as a late
            // timeout, do nothing.
            onPluginInstallSuccess(installResult);
            CGPluginInstallProxy.getInstance().addInstalledPlugin(mPluginName);
            CGPluginManager.instance().getPluginMonitor().sendPluginInstallSuccessEvent(mPluginName, mCurrentCount, mStartTime);
            mStartUpdateTime = System.currentTimeMillis() + 100;
        }

        @Override
        public void onInitSuspend(InstallProgress installResult) {
            // A suspend is reported as an install failure with the code prefixed by
            // "onInitSuspend:"; it neither clears mStartInstall nor retries.
            CGPluginManager.instance().getPluginMonitor().sendPluginInstallFailedEvent(mPluginName, mCurrentCount, mStartTime, "onInitSuspend:" + installResult.getErrorCode(), "");
        }
    }
}
