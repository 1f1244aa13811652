/*
 * Application class that publishes itself as a static instance and as the global context as soon
 * as a base context attaches. In onCreate it sets up the environment, the build config proxy,
 * navigation preprocessing and the boot sequence. Activity tracking goes through one
 * LifecycleCallbackAdapter: in the main process it receives lifecycle callbacks directly, and in
 * any other process its activity-count receiver is registered instead. Boot always runs an
 * AppBootTask override; it starts at once when no privacy prompt is needed, and otherwise waits
 * for a broadcast.
 */
package com.alibaba.cg.boyu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import com.alibaba.cg.base.tasks.boot.BootManager;
import com.alibaba.cg.base.tasks.boot.BootPrivacyReceiver;
import com.alibaba.cg.base.tasks.boot.BootTaskFactory;
import com.alibaba.cg.base.util.LifecycleCallbackAdapter;
import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.boot.AppBootTask;
import com.alibaba.cg.boyu.nav.CgNavPreprocessor;
import com.quatero.cloudgame.framework.utils.AppBuildConfigProxy;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.quatero.cloudgame.widget.XUtils;
import com.taobao.android.nav.Nav;

public class BoYuApplication extends Application {
    private static BoYuApplication sApplication;
    private LifecycleCallbackAdapter lifecycleCallback;
    private static final String TAG = "BoYuApplication";

    /**
     * Returns null until attachBaseContext has run; the process check only feeds the log line.
     */
    public static BoYuApplication getInstance() {
        boolean isMainProcess = XUtils.isMainProcess(ContextUtil.getContext());
        LogUtil.logd(TAG, "getInstance, application=" + sApplication + ",isMainProcess=" + isMainProcess);
        return sApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set first, so getInstance and ContextUtil return this instance from here on, including
        // during MultiDex installation and onCreate.
        sApplication = this;
        LogUtil.loge(TAG, "application attachBaseContext");
        ContextUtil.setContext(this);
        MultiDex.install(base);
        // Created here rather than in onCreate, so getActivityCount and getCurrentActivity find it
        // in place as soon as the context is attached.
        lifecycleCallback = new LifecycleCallbackAdapter(this);
    }

    /**
     * Logs on every call, and SystemAdapter.isAppInBackGround calls this on each background query.
     */
    public int getActivityCount() {
        boolean isMainProcess = XUtils.isMainProcess(this);
        LogUtil.logd(TAG, "activityCount=" + lifecycleCallback.getActivityCount() + ",isMainProcess=" + isMainProcess);
        return lifecycleCallback.getActivityCount();
    }

    public Activity getCurrentActivity() {
        return lifecycleCallback.getCurrentActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isMainProcess = XUtils.isMainProcess(this);
        LogUtil.loge(TAG, "application onCreate");
        XEnv.init(this);
        AppBuildConfigProxy.init();
        if (isMainProcess) {
            registerActivityLifecycleCallbacks(lifecycleCallback);
        } else {
            lifecycleCallback.registerActivityCountReceiver();
        }
        Nav.registerPreprocessor(new CgNavPreprocessor());
        // Both branches install the same override task before boot can begin, so whichever path
        // starts boot runs an AppBootTask.
        boolean needShowPrivacy = PrivacyUtil.shouldShowPrivacy(this);
        if (needShowPrivacy) {
            LogUtil.logd(TAG, "onCreate needShowPrivacy,isMainProcess=" + isMainProcess);
            // Boot waits for consent; a boot-start broadcast starts it.
            BootTaskFactory.setOverrideTask(new AppBootTask("BoyuBootProject"));
            // RECEIVER_NOT_EXPORTED together with the broadcast permission limits the boot trigger
            // to broadcasts sent from inside the app.
            registerReceiver(new BootPrivacyReceiver(new AppBootFinishListener(this)),
                    new IntentFilter(BootPrivacyReceiver.bootTaskStartAction), XUtils.BROADCAST_PERMISSION, null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            LogUtil.logd(TAG, "onCreate not needShowPrivacy, isMainProcess=" + isMainProcess);
            BootTaskFactory.setOverrideTask(new AppBootTask("BoyuBootProject"));
            // With no prompt pending, boot starts immediately and uses the same kind of finish
            // listener as the receiver path.
            BootManager.getInstance().start(this, new AppBootFinishListener(this));
        }
    }
}
