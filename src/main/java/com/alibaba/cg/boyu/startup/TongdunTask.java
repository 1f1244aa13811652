/*
 * Reads the risk-control black box during startup and registers an adapter that holds it under
 * TDSDKProtocol.
 */
package com.alibaba.cg.boyu.startup;

import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cg.boyu.adapter.BlackBoxAdapter;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.td.TDSDKProtocol;

import riskcontrol.RiskAgent;

/**
 * Starts the risk-control SDK and registers the holder of its black box.
 */
public class TongdunTask extends AppTask {

    public TongdunTask(Context context, boolean isRunOnMainThread) {
        super(context, "TongdunTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        BlackBoxAdapter blackBoxAdapter = new BlackBoxAdapter();
        // The value is stored in the adapter before registration, so it is set by the time the
        // protocol can be looked up.
        blackBoxAdapter.setBlackBox(RiskAgent.getBlackBox(mContext));
        QuateRoGameService.registerService(TDSDKProtocol.class, blackBoxAdapter);
    }
}
