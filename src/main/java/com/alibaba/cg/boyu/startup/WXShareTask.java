/*
 * Registers a new share adapter under WXShareProtocol. Here it gets neither the task's context nor
 * an init call, unlike the update task's adapter.
 */
package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cg.boyu.adapter.WeChatShareAdapter;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.wxshare.WXShareProtocol;

/**
 * Registers the WeChat share.
 */
public class WXShareTask extends AppTask {

    public WXShareTask(Context context, boolean isRunOnMainThread) {
        super(context, "WXShareTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        QuateRoGameService.registerService(WXShareProtocol.class, new WeChatShareAdapter());
    }
}
