/*
 * Supplies a no-op CGPluginMonitorProtocol, so code that sends plugin events can call through it
 * without null checks until a real monitor is registered.
 */
package com.alibaba.cloudgame.cgplugin.base;

import com.alibaba.cloudgame.cgplugin.protocol.CGPluginMonitorProtocol;

/**
 * Defaults used while the host has registered nothing.
 */
public class DefaultValue {
    /**
     * Drops every event.
     */
    public static final CGPluginMonitorProtocol PLUGIN_MONITOR_DEFAULT = new CGPluginMonitorProtocol() {
        // Every method body is empty: names, attempt numbers, timestamps, codes and details are
        // discarded, and nothing is logged or sent.
        @Override
        public void sendPluginAllStartEvent() {
        }

        @Override
        public void sendPluginAllSuccessEvent(long startTs) {
        }

        @Override
        public void sendPluginInstallFailedEvent(String name, int retryCount, long startTs, String code, String detail) {
        }

        @Override
        public void sendPluginStartBackupEvent(String name) {
        }

        @Override
        public void sendPluginInstallSuccessEvent(String name, int retryCount, long startTs) {
        }

        @Override
        public void sendPluginStartEvent(String name, int retryCount) {
        }

        @Override
        public void sendPluginUpdateFailedEvent(String name, int retryCount, long startTs, String code, String detail) {
        }

        // The version of a successful update is discarded too.
        @Override
        public void sendPluginUpdateSuccessEvent(String name, int retryCount, long startTs, String version) {
        }
    };
}
