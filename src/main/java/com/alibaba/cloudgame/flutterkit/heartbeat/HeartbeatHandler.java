/*
 * Drives the heartbeat loop: each message sends one report and queues the next one 4800 ms later
 * on this same handler.
 */
package com.alibaba.cloudgame.flutterkit.heartbeat;

import android.os.Handler;
import android.os.Message;

class HeartbeatHandler extends Handler {

    final AppLiveHeartbeat owner;

    HeartbeatHandler(AppLiveHeartbeat owner) {
        // The no-argument Handler constructor binds to the looper of the creating thread, here
        // whichever thread first calls AppLiveHeartbeat.getInstance().
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        AppLiveHeartbeat.reportHeartbeat();
        this.owner.heartbeatHandler.sendEmptyMessageDelayed(0, 4800L);
    }
}
