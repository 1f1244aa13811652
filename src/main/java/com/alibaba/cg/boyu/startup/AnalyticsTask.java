package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;

public class AnalyticsTask extends AppTask {

    public AnalyticsTask(Context context, boolean isRunOnMainThread) {
        super(context, "AnalyticsTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
    }
}
