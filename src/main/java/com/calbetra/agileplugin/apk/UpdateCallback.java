/*
 * Wakes a blocked UpdateTask: success and failure both store the PluginResult, then under the
 * shared lock set finished and notify, so the thread waiting in call() returns that result.
 */
package com.calbetra.agileplugin.apk;

import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.ssl.PluginUpdateListener;

class UpdateCallback implements PluginUpdateListener {
    final PluginLoader.UpdateTask updateTask;
    final Object lock;

    UpdateCallback(PluginLoader.UpdateTask updateTask, Object lock) {
        this.updateTask = updateTask;
        this.lock = lock;
    }

    @Override
    public void onSuccess(PluginResult result) {
        updateTask.result = result;

        synchronized (lock) {
            updateTask.finished = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onFailure(PluginResult result) {
        updateTask.result = result;

        synchronized (lock) {
            updateTask.finished = true;
            lock.notifyAll();
        }
    }

}
