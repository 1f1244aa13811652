/*
 * Pairs one plugin component's manifest info with its owning plugin and intent filters.
 * BroadcastSender caches an instantiated BroadcastReceiver on it, and DynamicProxy uses it to
 * choose proxy components.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.List;

public class ReceiverRecord {
    public ComponentInfo componentInfo;
    public List<IntentFilter> intentFilters;
    public BroadcastReceiver receiver;
    public PluginComponents plugin;

    public ReceiverRecord(PluginComponents plugin, ComponentInfo info){
        this.plugin = plugin;
        this.componentInfo = info;
    }
}
