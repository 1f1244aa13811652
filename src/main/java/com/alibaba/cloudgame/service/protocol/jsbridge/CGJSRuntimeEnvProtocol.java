package com.alibaba.cloudgame.service.protocol.jsbridge;

import android.content.Context;

/**
 * Prepares the JS runtime before the game core loads the JS core; refreshJSRuntimeEnv lets it
 * pick the runtime when the app did not.
 */
public interface CGJSRuntimeEnvProtocol {
    void initContext(Context context);

    void refreshJSRuntimeEnv();
}
