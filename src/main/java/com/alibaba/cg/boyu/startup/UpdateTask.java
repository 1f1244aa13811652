/*
 * Builds the version-update adapter, initialises it with the context and only then registers it.
 */
package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cg.boyu.adapter.VersionUpdateAdapter;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.update.VersionUpdateProtocol;

/**
 * Registers and initialises the app version update.
 */
public class UpdateTask extends AppTask {

    public UpdateTask(Context context, boolean isRunOnMainThread) {
        super(context, "UpdateTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        VersionUpdateProtocol versionUpdate = new VersionUpdateAdapter();
        // If init throws, this task registers no VersionUpdateProtocol.
        versionUpdate.init(mContext);
        QuateRoGameService.registerService(VersionUpdateProtocol.class, versionUpdate);
    }
}
