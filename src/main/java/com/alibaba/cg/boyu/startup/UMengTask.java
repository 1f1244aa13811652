/*
 * Creates a UmengAdapter only to run its init with the task's context; the instance isn't kept or
 * registered.
 */
package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cg.boyu.adapter.UmengAdapter;

/**
 * Starts Umeng analytics through UmengAdapter.
 */
public class UMengTask extends AppTask {

    public UMengTask(Context context, boolean isRunOnMainThread) {
        super(context, "UMengTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        new UmengAdapter().init(mContext);
    }
}
