package com.alibaba.cloudgame.service.protocol.crash;

import android.content.Context;

/**
 * Crash reporting of the crash plug-in, set up for the current app key.
 */
public interface ICrashReporterProtocol {
    void initialize(Context context, String sdkVersion, String appKey);
}
