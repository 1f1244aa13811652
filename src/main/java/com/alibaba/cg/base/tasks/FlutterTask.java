package com.alibaba.cg.base.tasks;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;

/**
 * Starts the Flutter side of the app.
 */
public class FlutterTask extends AppTask {

    public FlutterTask(Context context, boolean isRunOnMainThread) {
        super(context, "FlutterTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
    }
}
