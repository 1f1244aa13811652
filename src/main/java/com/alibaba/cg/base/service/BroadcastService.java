/*
 * Sends intents only inside this app's process, through LocalBroadcastManager, using the context
 * given at construction.
 */
package com.alibaba.cg.base.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.quatero.cloudgame.service.base.CGBroadcastProtocol;

/**
 * Sends broadcasts inside the app.
 */
public class BroadcastService implements CGBroadcastProtocol {

    private final Context context;

    public BroadcastService(Context context) {
        this.context = context;
    }

    @Override
    public boolean sendBroadcast(@NonNull Intent intent) {
        // Returns whether any registered receiver matched the intent.
        return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
