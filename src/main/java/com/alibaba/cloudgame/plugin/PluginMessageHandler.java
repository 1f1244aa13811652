/*
 * A Handler on the given looper that calls reportUnloadedPlugins on the manager for messages whose
 * what equals the manager's messageWhat, and ignores all other messages.
 */
package com.alibaba.cloudgame.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PluginMessageHandler extends Handler {
    final CGPluginManager manager;

    PluginMessageHandler(CGPluginManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == manager.messageWhat)
            manager.reportUnloadedPlugins();
    }
}
