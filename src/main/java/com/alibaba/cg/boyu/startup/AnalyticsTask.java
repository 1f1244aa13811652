package com.alibaba.cg.boyu.startup;

import android.app.Application;
import android.content.Context;

import com.alibaba.cg.base.retrofit.RetrofitHttpService;
import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cg.boyu.analytics.AnalyticsService;
import com.alibaba.cg.boyu.analytics.UtAnalyticsAdapter;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.monitor.ApmMonitor;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.ut.CGUTProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import app.http.api.HttpService;
import app.service.registry.ServiceRegistry;

/**
 * Registers the HTTP service (the SLS config, the version check and the APK download go through
 * it), starts the app's SLS analytics and registers the UT adapter that commits events to it, and
 * starts the AppMonitor pipeline and the page monitoring (which also tracks the top activity).
 */
public class AnalyticsTask extends AppTask {

    private static final String TAG = "AnalyticsTask";

    public AnalyticsTask(Context context, boolean isRunOnMainThread) {
        super(context, "AnalyticsTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        ServiceRegistry.registerService(HttpService.class, new RetrofitHttpService());
        AnalyticsService.getInstance().init(mContext, new AnalyticsService.InitListener() {
            @Override
            public void initFailed(int errorCode, String errorString) {
                LogUtil.loge(TAG, "analytics init failed: " + errorCode + " " + errorString);
            }

            @Override
            public void initSuccess() {
                LogUtil.logd(TAG, "analytics init success");
            }
        });
        QuateRoGameService.registerService(CGUTProtocol.class, new UtAnalyticsAdapter());
        AppMonitor.init(mContext);
        ApmMonitor.instance().init((Application) mContext.getApplicationContext(), null);
    }
}
