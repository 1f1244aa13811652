package com.calbetra.agileplugin.ssl;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;

/**
 * The protocol of the update check: builds the request and parses the answer.
 */
public interface UpdateApiSpec {
    UpdateRequest buildRequest(Context context, AgilePlugin plugin);

    PluginResult parseUpdate(String json);
}
