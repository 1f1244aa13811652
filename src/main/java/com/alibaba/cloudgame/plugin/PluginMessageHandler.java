package com.alibaba.cloudgame.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PluginMessageHandler extends Handler {
    final CGPluginManager manager;

    PluginMessageHandler(CGPluginManager paramCGPluginManager, Looper paramLooper) {
        super(paramLooper);
        this.manager = paramCGPluginManager;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        if (paramMessage.what == 99)
            manager.reportUnloadedPlugins();
    }
}
