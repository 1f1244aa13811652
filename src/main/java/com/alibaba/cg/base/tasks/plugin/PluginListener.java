/*
 * Contract for subscribing callbacks to the installation of a named plugin.
 */
package com.alibaba.cg.base.tasks.plugin;

public interface PluginListener {
  interface InstallCallback {
    void onInstalled();
  }

  void unregister(String pluginName, InstallCallback callback);

  void register(String pluginName, InstallCallback callback);
}
