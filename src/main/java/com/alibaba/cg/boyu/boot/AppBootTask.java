/*
 * Boot project that WelcomeActivity hands to BootTaskFactory once the privacy dialog is accepted.
 * runTask builds and starts a chain that holds only the Flutter task. It then starts a second
 * chain with seven startup tasks and commits TaskMonitor. Last, it calls the inherited finish
 * listener, which for the welcome screen leads to the permission check and the jump to home.
 */
package com.alibaba.cg.boyu.boot;

import android.app.Application;

import com.alibaba.cg.base.tasks.FlutterTask;
import com.alibaba.cg.base.tasks.WebviewTask;
import com.alibaba.cg.base.tasks.base.TaskChainBuilder;
import com.alibaba.cg.base.tasks.base.TaskMonitor;
import com.alibaba.cg.base.tasks.boot.BootProject;
import com.alibaba.cg.boyu.startup.AnalyticsTask;
import com.alibaba.cg.boyu.startup.ProtocolTask;
import com.alibaba.cg.boyu.startup.TongdunTask;
import com.alibaba.cg.boyu.startup.UMengTask;
import com.alibaba.cg.boyu.startup.UpdateTask;
import com.alibaba.cg.boyu.startup.WXShareTask;
import com.quatero.cloudgame.widget.LogUtil;

/**
 * 应用启动任务
 */

public class AppBootTask extends BootProject {


    public AppBootTask(String debugTag) {
        super(debugTag, null);
    }

    @Override
    protected void runTask(final Application application) {
        LogUtil.logd("Boyu.Application", "startTask");
        // Flutter gets its own chain, which is created and started before the second chain is even
        // built.
        TaskChainBuilder flutterChainBuilder = new TaskChainBuilder();
        flutterChainBuilder.addFirst(new FlutterTask(application, true));
        flutterChainBuilder.create().start(true);

        TaskChainBuilder chainBuilder = new TaskChainBuilder();
        // All seven tasks are added with addFirst, so their run order is whatever TaskChainBuilder
        // makes of that, not necessarily the order they are listed in.
        chainBuilder.addFirst(new ProtocolTask(application, true));
        chainBuilder.addFirst(new UMengTask(application, true));
        chainBuilder.addFirst(new WebviewTask(application, true));
        chainBuilder.addFirst(new WXShareTask(application, true));
        chainBuilder.addFirst(new AnalyticsTask(application, true));
        chainBuilder.addFirst(new UpdateTask(application, true));
        chainBuilder.addFirst(new TongdunTask(application,true));
        chainBuilder.create().start(true);
        // The timing of each task that ran goes to AppMonitor.
        TaskMonitor.commit();



        // finishListener is an inherited field and is checked for null; it is called only after
        // both start calls and the commit have returned.
        if (finishListener != null) {
            this.finishListener.onFinish();
        }
    }
}
