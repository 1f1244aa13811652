/*
 * Creates input panels by InputPluginEnum for one context and host, and caches them. createPlugin
 * builds a panel, wires in the host and stores it in the map; getPlugin reads from that map, so it
 * returns null until createPlugin has run for that key. Only Plugin_Edit yields a panel, and other
 * keys are ignored. Calling createPlugin again for the same key replaces the cached panel with a
 * new instance.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import android.content.Context;

import com.alibaba.cloudgame.flutterkit.input.InputController;
import com.alibaba.cloudgame.flutterkit.input.InputPluginView;

import java.util.HashMap;
import java.util.Map;

public class InputPluginManager {

    /**
     * 上下文对象
     */
    private final Context context;
    private final InputController host;

    /**
     * 已经创建的面板集合
     */
    private final Map<InputPluginEnum, InputPluginView> plugins;

    public InputPluginManager(Context context, InputController host) {
        this.context = context;
        this.plugins = new HashMap<>();
        this.host = host;
    }

    /**
     * 根据键获取面板
     *
     * @param pluginEnum 键
     * @return 输入插件
     */
    public InputPluginView getPlugin(InputPluginEnum pluginEnum) {
        return plugins.get(pluginEnum);
    }

    /**
     * 根据键创建面板
     *
     * @param pluginEnum 键
     */
    public void createPlugin(InputPluginEnum pluginEnum) {
        switch (pluginEnum) {
            case Plugin_Edit: {
                BaseInputPlugin plugin = new EditInputPlugin(context);
                plugin.setHost(host);

                plugins.put(pluginEnum, plugin);
                break;
            }
            default:
                break;
        }
    }
}
