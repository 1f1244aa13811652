package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;

public class WXShareTask extends AppTask {

    public WXShareTask(Context context, boolean isRunOnMainThread) {
        super(context, "WXShareTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
    }
}
