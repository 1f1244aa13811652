/*
 * Runs the base ProtocolTask's registrations, then adds four adapters of this app. Each is a new
 * instance registered under its protocol, and none of them gets the context.
 */
package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.boyu.adapter.ConfigurationAdapter;
import com.alibaba.cg.boyu.adapter.DownloadAdapter;
import com.alibaba.cg.boyu.adapter.EnvAdapter;
import com.alibaba.cg.boyu.adapter.SystemAdapter;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.base.CGSystemProtocol;
import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;
import com.quatero.cloudgame.service.download.DownloadProtocol;
import com.quatero.cloudgame.service.env.EnvProtocol;

/**
 * The framework's protocols plus this app's adapters for system, configuration, download and env.
 */
public class ProtocolTask extends com.alibaba.cg.base.tasks.ProtocolTask {

    public ProtocolTask(Context context, boolean isRunOnMainThread) {
        super(context, isRunOnMainThread);
    }

    @Override
    public void execute() {
        // Calling super first keeps the base registrations in place before the adapters. Without
        // it, log, config, request, sync-data, broadcast and sign-in would stay unregistered.
        super.execute();
        QuateRoGameService.registerService(CGSystemProtocol.class, new SystemAdapter());
        QuateRoGameService.registerService(ConfigurationProtocol.class, new ConfigurationAdapter());
        QuateRoGameService.registerService(DownloadProtocol.class, new DownloadAdapter());
        QuateRoGameService.registerService(EnvProtocol.class, new EnvAdapter());
    }
}
