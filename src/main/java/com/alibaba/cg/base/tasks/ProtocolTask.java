package com.alibaba.cg.base.tasks;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;

/**
 * Registers the framework's protocol implementations with QuateRoGameService.
 */
public class ProtocolTask extends AppTask {

    public ProtocolTask(Context context, boolean isRunOnMainThread) {
        super(context, "ProtocolTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
    }
}
