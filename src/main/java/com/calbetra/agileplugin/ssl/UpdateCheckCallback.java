/*
 * Handles the reply to an update check. It reads the body as text and parses it with
 * PluginUpdater's current UpdateApiSpec. It then reports that the plugin is latest, rolls the
 * plugin back to its previous or base version, starts the download of a newer version, or reports
 * a failure. The codes are 101 for a transport failure, 102 for an unreadable body, 103 when the
 * offered version is not newer, and otherwise the server's own code.
 */
package com.calbetra.agileplugin.ssl;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.net.HttpResponse;
import com.calbetra.agileplugin.net.Requester;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class UpdateCheckCallback implements Requester.ResponseCallback {
    final PluginUpdateListener listener;
    final AgilePlugin plugin;
    final String logTag;
    final Context context;

    UpdateCheckCallback(PluginUpdateListener listener, AgilePlugin plugin, String logTag, Context context) {
        this.listener = listener;
        this.plugin = plugin;
        this.logTag = logTag;
        this.context = context;
    }

    @Override
    public void onResponse(HttpResponse response) {
        StringBuilder content = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader reader = new InputStreamReader(response.getInputStream());
            bufferedReader = new BufferedReader(reader);
            String line;
            // Each line gets a trailing newline, so line breaks become \n; the reader uses the
            // platform default charset.
            while ((line = bufferedReader.readLine()) != null){
                content.append(line).append("\n");
            }
            // These closes run only when reading succeeds; the catch repeats them so the stream is
            // still released when reading fails.
            bufferedReader.close();
            response.release();
        } catch (Exception e) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ignored) {
            }
            response.release();
            if (listener != null) {
                listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                        .setVersionCode(plugin.getVersionCode())
                        .setMessage(plugin.getVersionName())
                        .setErrorCode(102)
                        .withCause(e));
            }
            return;
        }

        Logger.d(logTag, "update result: " + content.toString());
        PluginResult result = PluginUpdater.getUpdateApi().parseUpdate(content.toString());
        boolean success = result.success;
        int errorCode;
        String errorMessage;

        // The do-while(false) lets the version check break out to the shared failure report below,
        // while every success path returns.
        do {
            if (success) {
                PluginResult.UpdateInfo info = result.info;
                // A successful check with no usable upgrade object means the plugin is current;
                // UpdateApi also leaves info null when the upgrade data fails to parse.
                if (info == null) {
                    Logger.e(logTag, "the plugin is latest version.");
                    if (listener != null) {
                        // 当前为最新版本
                        listener.onSuccess(com.calbetra.agileplugin.entity.PluginResult.create(plugin.getPluginName()).setState(com.calbetra.agileplugin.entity.PluginResult.STATE_NONE));
                    }
                    return;
                }
                // Types 1 and 2 act without comparing versions or downloading; the plugin itself
                // performs the rollback.
                if (info.upgradeType == 1) { // revert to prev version
                    Logger.e(logTag, "rollback plugin version to the previous version.");
                    plugin.revertVersion();
                    if (listener != null) {
                        listener.onSuccess(com.calbetra.agileplugin.entity.PluginResult.create(plugin.getPluginName())
                                .setState(com.calbetra.agileplugin.entity.PluginResult.STATE_REVERTED)
                        );
                    }
                    return;
                }
                if (info.upgradeType == 2) { // revert to base version
                    Logger.e(logTag, "rollback plugin version to the base version.");
                    plugin.resetVersion();
                    if (listener != null) {
                        listener.onSuccess(com.calbetra.agileplugin.entity.PluginResult.create(plugin.getPluginName())
                                .setState(com.calbetra.agileplugin.entity.PluginResult.STATE_RESET)
                        );
                    }
                    return;
                }
                Logger.e(logTag, "update plugin version to " + info.versionCode + ", current version is " + plugin.getVersionCode());
                // getVersionCode must be a decimal string, or parseLong throws out of this method.
                // With current version 12, an offered 13 starts the download, and an offered 12 or
                // lower gives 103.
                if (info.versionCode > Long.parseLong(plugin.getVersionCode())) {
                    // 启动下载安装
                    PluginUpdater.startDownload(context, info, plugin, listener);
                    return;
                } else {
                    errorCode = 103;
                    errorMessage = plugin.getPluginName() + " update version error: update version = " + info.versionCode + ", currVersion = " + plugin.getVersionCode();
                    break;
                }
            } else {
                // The server's code and message are used as parsed, so a reply without them
                // carries the defaults left by parseUpdate.
                errorCode = result.errorCode;
                errorMessage = plugin.getPluginName() + " check update failed, error: " + result.message;
            }
        } while (false);

        if (listener != null) {
            listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                    .setVersionCode(plugin.getVersionCode())
                    .setMessage(plugin.getVersionName())
                    .setErrorCode(errorCode)
                    .setErrorMessage(errorMessage));
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                    .setErrorCode(101)
                    .setVersionCode(plugin.getVersionCode())
                    .setMessage(plugin.getVersionName())
                    .withCause(e));
        }
    }
}
