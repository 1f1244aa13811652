package com.alibaba.cloudgame.cgplugin.protocol;

/**
 * Told by the framework about each plugin that finished installing.
 */
public interface CGPluginInstallProtocol {
    void onPluginInstalled(String pluginName);
}
