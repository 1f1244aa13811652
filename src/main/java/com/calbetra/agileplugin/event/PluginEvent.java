package com.calbetra.agileplugin.event;

/**
 * One framework event of a plugin: 4 install of an unknown plugin, 5 update result, 6 install
 * start. The data is the InstallProgress or PluginResult of the event.
 */
public class PluginEvent {
    public final String pluginName;
    public final int type;
    public final Object data;

    private PluginEvent(String pluginName, int type, Object data) {
        this.pluginName = pluginName;
        this.type = type;
        this.data = data;
    }

    public static PluginEvent create(String pluginName, int type, Object data) {
        return new PluginEvent(pluginName, type, data);
    }
}
