/*
 * Completes a plugin update once the APK download responds. It saves the body to a temp file and
 * checks its md5 against the server's value. It then either reports success at once when
 * skipPrepare is set, or upgrades and prepares a cloned plugin and renames the tagged files to the
 * target version. Failures use codes 104 to 107 or the prepare state and report the current
 * version plus the target version code and name from UpdateInfo. A null listener silences the
 * reports, but the steps still run.
 */
package com.calbetra.agileplugin.ssl;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.apk.HashUtils;
import com.calbetra.agileplugin.apk.IoUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.net.HttpResponse;
import com.calbetra.agileplugin.net.Requester;
import com.calbetra.agileplugin.storage.PluginFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final class PluginDownloadCallback implements Requester.ResponseCallback {
    /**
     * Path the download is written to; in this class only an md5 mismatch deletes it.
     */
    final String tempFilePath;
    final PluginResult.UpdateInfo info;
    final PluginUpdateListener listener;
    final AgilePlugin plugin;
    /**
     * Version code of info as a decimal string, used both to upgrade the clone and to rename the
     * tagged files.
     */
    final String targetVersion;
    final Context context;
    final String logTag;

    PluginDownloadCallback(String tempFilePath, PluginResult.UpdateInfo info, PluginUpdateListener listener,
                           AgilePlugin plugin, String targetVersion, Context context, String logTag) {
        this.tempFilePath = tempFilePath;
        this.info = info;
        this.listener = listener;
        this.plugin = plugin;
        this.targetVersion = targetVersion;
        this.context = context;
        this.logTag = logTag;
    }

    @Override
    public void onResponse(HttpResponse response) {
        File file = new File(tempFilePath); // 临时文件
        try {
            // 保存插件文件
            FileOutputStream out = new FileOutputStream(file);
            try {
                InputStream in = response.getInputStream();
                // Copies in 1 KB chunks until read returns -1. The finally block closes the
                // response stream and the output file even when the copy fails, and the exception
                // then reaches the 104 handler.
                byte[] buf = new byte[1024];
                int len = -1;
                while ((len = in.read(buf)) > -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                response.release();
                IoUtils.close(out);
            }

            // 校验临时文件的 md5
            String md5 = HashUtils.md5(file);
            // The comparison is case-sensitive against the lowercased server value; on a mismatch
            // the file is deleted and 105 is reported, and the plugin is left alone.
            if (!md5.equals(info.md5)) {
                file.delete();
                if (listener != null) {
                    listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                            .setErrorCode(105)
                            .setErrorMessage("check md5 fail.")
                            .setVersionCode(plugin.getVersionCode())
                            .setMessage(plugin.getVersionName())
                            .setToVersion(String.valueOf(info.versionCode))
                            .keepMessage(String.valueOf(info.versionName))
                    );
                }
                return;
            }

            // With skipPrepare the plugin is not cloned, upgraded or prepared; success is reported
            // with target data taken from info, and fromCache is true.
            if (info.skipPrepare) {// 跳过 prepare
                if (listener != null) {
                    listener.onSuccess(com.calbetra.agileplugin.entity.PluginResult.create(plugin.getPluginName())
                            .setState(com.calbetra.agileplugin.entity.PluginResult.STATE_UPDATED)
                            .setVersionCode(plugin.getVersionCode())
                            .setMessage(plugin.getVersionName())
                            .setToVersion(String.valueOf(info.versionCode))
                            .keepMessage(String.valueOf(info.versionName))
                            .setReleaseNote(info.releaseNote)
                            .setNoRetry(info.mandatory)
                            .setFromCache(info.skipPrepare)
                            .setUpgradeType(info.upgradeType)
                    );
                }
                return;
            }

            // Upgrade and prepare run on the clone, while the result's from-version fields are
            // still read from plugin.
            AgilePlugin newPlugin = plugin.cloneOne(); // 克隆新的 plugin
            // A false result here is reported as 106.
            if (newPlugin.upgradeVersion(targetVersion)) {
                // Any state other than PREPARE_SUCCESS is passed on as the error code; -203 only
                // gets a more specific message.
                int prepareState = newPlugin.prepare();
                if (prepareState == AgilePlugin.PREPARE_SUCCESS) {
                    // 设置新版版本
                    if (PluginFiles.renameTagged(context, newPlugin.getPluginName(), targetVersion)) {
                        Logger.e(logTag, "plugin update success, target version is " + targetVersion);

                        if (listener != null) {
                            // update new plugin success
                            listener.onSuccess(com.calbetra.agileplugin.entity.PluginResult.create(plugin.getPluginName())
                                    .setState(com.calbetra.agileplugin.entity.PluginResult.STATE_UPDATED)
                                    .setVersionCode(plugin.getVersionCode())
                                    .setMessage(plugin.getVersionName())
                                    .setToVersion(newPlugin.getVersionCode())
                                    .keepMessage(newPlugin.getVersionName())
                                    .setReleaseNote(info.releaseNote)
                                    .setNoRetry(info.mandatory)
                                    .setFromCache(info.skipPrepare)
                                    .setUpgradeType(info.upgradeType)
                            );
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                                    .setErrorCode(107)
                                    .setErrorMessage("set new plugin version fail.")
                                    .setVersionCode(plugin.getVersionCode())
                                    .setMessage(plugin.getVersionName())
                                    .setToVersion(String.valueOf(info.versionCode))
                                    .keepMessage(String.valueOf(info.versionName))
                            );
                        }
                    }
                } else {
                    if (listener != null) {
                        String errorMessage = "prepare plugin fail.";
                        if (prepareState == -203) {
                            errorMessage = "the plugin apk invalid or the plugin update version code is not same to the package info.";
                        }
                        listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                                .setErrorCode(prepareState)
                                .setErrorMessage(errorMessage)
                                .setVersionCode(plugin.getVersionCode())
                                .setMessage(plugin.getVersionName())
                                .setToVersion(String.valueOf(info.versionCode))
                                .keepMessage(String.valueOf(info.versionName))
                        );
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                            .setErrorCode(106)
                            .setErrorMessage("upgrade new plugin version fail, is null?")
                            .setVersionCode(plugin.getVersionCode())
                            .setMessage(plugin.getVersionName())
                            .setToVersion(String.valueOf(info.versionCode))
                            .keepMessage(String.valueOf(info.versionName)));
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                        .setErrorCode(104)
                        .withCause(e)
                        .setVersionCode(plugin.getVersionCode())
                        .setMessage(plugin.getVersionName())
                        .setToVersion(String.valueOf(info.versionCode))
                        .keepMessage(String.valueOf(info.versionName)));
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                    .setErrorCode(104)
                    .withCause(e)
                    .setVersionCode(plugin.getVersionCode())
                    .setMessage(plugin.getVersionName())
                    .setToVersion(String.valueOf(info.versionCode))
                    .keepMessage(String.valueOf(info.versionName)));
        }
    }
}
