package com.calbetra.agileplugin.ssl;

import com.calbetra.agileplugin.entity.PluginResult;

/**
 * Update results of one plugin. The updater reports one check through onSuccess/onFailure; the
 * manager hands the results of its update runs to its listeners through
 * onUpdateSuccess/onUpdateFailure. Each implementor takes the pair it is given.
 */
public interface PluginUpdateListener {
    default void onSuccess(PluginResult result) {
    }

    default void onFailure(PluginResult result) {
    }

    default void onUpdateSuccess(PluginResult result) {
    }

    default void onUpdateFailure(PluginResult result) {
    }
}
