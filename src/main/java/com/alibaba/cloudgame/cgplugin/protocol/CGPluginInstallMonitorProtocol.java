package com.alibaba.cloudgame.cgplugin.protocol;

/**
 * One install monitor record: the setters fill it and return it for chaining, commit sends it.
 */
public interface CGPluginInstallMonitorProtocol {
    void commit();

    CGPluginInstallMonitorProtocol setBaseVersion(String version);

    CGPluginInstallMonitorProtocol setUpdated(boolean updated);

    CGPluginInstallMonitorProtocol setVersion(String version);

    CGPluginInstallMonitorProtocol setStatus(String status);

    CGPluginInstallMonitorProtocol setStep(String step);

    CGPluginInstallMonitorProtocol setDetail(String detail);

    CGPluginInstallMonitorProtocol setCode(String code);

    CGPluginInstallMonitorProtocol setTime(long time);

    CGPluginInstallMonitorProtocol setName(String name);

    CGPluginInstallMonitorProtocol setCount(int retryCount);
}
