/*
 * Keeps, for each plugin name, a list of callbacks that onPluginInstalled calls in registration
 * order.
 */
package com.alibaba.cg.base.tasks.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginListenerRegistry implements PluginListener {

  /**
   * Lists are created on first register and stay in the map even after every callback is removed.
   */
  private Map<String, List<InstallCallback>> listeners = new HashMap<>();

  @Override
  public void unregister(String pluginName, InstallCallback callback) {
    List<InstallCallback> callbacks = listeners.get(pluginName);
    if(callbacks == null)
      return;
    // List.remove removes only the first match, so a callback registered twice needs two
    // unregister calls.
    if(callbacks.contains(callback)) {
      callbacks.remove(callback);
    }
  }

  @Override
  public void register(String pluginName, InstallCallback callback) {
    List<InstallCallback> callbacks = listeners.get(pluginName);
    if(callbacks == null) {
      callbacks = new ArrayList<>();
      listeners.put(pluginName, callbacks);
    }
    // Duplicates are not checked, so registering the same callback twice makes it fire twice.
    callbacks.add(callback);
  }

  public void onPluginInstalled(String pluginName) {
    List<InstallCallback> callbacks = listeners.get(pluginName);
    if(callbacks == null)
      return;
    // Registering or unregistering for this plugin from inside a callback changes the list during
    // iteration and throws ConcurrentModificationException.
    for (InstallCallback callback : callbacks) {
      callback.onInstalled();
    }
  }
}
