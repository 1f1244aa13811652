/*
 * Runs as a startup AppTask and fills QuateRoGameService with one instance of each framework
 * protocol, all built here from the task's context except the sync-data one. Subclasses extend
 * execute and call this one first, as the app's startup ProtocolTask does.
 */
package com.alibaba.cg.base.tasks;

import android.content.Context;

import com.alibaba.cg.base.service.BroadcastService;
import com.alibaba.cg.base.service.MtopService;
import com.alibaba.cg.base.service.OrangeService;
import com.alibaba.cg.base.service.SyncDataService;
import com.alibaba.cg.base.service.TLogService;
import com.alibaba.cg.base.tasks.base.AppTask;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.base.CGBroadcastProtocol;
import com.quatero.cloudgame.service.monitor.CGSyncDataProtocol;
import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;
import com.quatero.cloudgame.service.orange.CGOrangeProtocol;
import com.quatero.cloudgame.service.passport.CGPassportProtocol;
import com.quatero.cloudgame.service.tlog.CGTlogProtocol;

import passport.PassportService;

/**
 * Registers the framework's protocol implementations with QuateRoGameService: log, config,
 * gateway requests, sync data, broadcasts and sign-in.
 */
public class ProtocolTask extends AppTask {

    public ProtocolTask(Context context, boolean isRunOnMainThread) {
        super(context, "ProtocolTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        QuateRoGameService.registerService(CGTlogProtocol.class, new TLogService(mContext));
        QuateRoGameService.registerService(CGOrangeProtocol.class, new OrangeService(mContext));
        QuateRoGameService.registerService(CGHttpRequestProtocol.class, new MtopService(mContext));
        QuateRoGameService.registerService(CGSyncDataProtocol.class, new SyncDataService());
        QuateRoGameService.registerService(CGBroadcastProtocol.class, new BroadcastService(mContext));
        // Unlike the others, the sign-in service gets an explicit init call. It runs before
        // registerService, so the instance is initialised before anything can look it up under
        // CGPassportProtocol.
        CGPassportProtocol passport = new PassportService();
        passport.init(mContext);
        QuateRoGameService.registerService(CGPassportProtocol.class, passport);
    }
}
