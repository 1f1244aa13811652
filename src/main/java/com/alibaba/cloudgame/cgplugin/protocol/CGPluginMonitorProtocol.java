package com.alibaba.cloudgame.cgplugin.protocol;

/**
 * Receives the install and update events of the plugins. Times are start timestamps in
 * milliseconds; counts are the 1-based attempt numbers.
 */
public interface CGPluginMonitorProtocol {
    void sendPluginAllStartEvent();

    void sendPluginAllSuccessEvent(long startTs);

    void sendPluginInstallFailedEvent(String name, int retryCount, long startTs, String code, String detail);

    void sendPluginStartBackupEvent(String name);

    void sendPluginInstallSuccessEvent(String name, int retryCount, long startTs);

    void sendPluginStartEvent(String name, int retryCount);

    void sendPluginUpdateFailedEvent(String name, int retryCount, long startTs, String code, String detail);

    void sendPluginUpdateSuccessEvent(String name, int retryCount, long startTs, String version);
}
