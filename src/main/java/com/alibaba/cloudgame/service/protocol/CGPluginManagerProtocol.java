package com.alibaba.cloudgame.service.protocol;

/**
 * Plug-in readiness queries of the plug-in manager.
 */
public interface CGPluginManagerProtocol {
    boolean isPluginSuccessByIsv(int apiVersion);
}
