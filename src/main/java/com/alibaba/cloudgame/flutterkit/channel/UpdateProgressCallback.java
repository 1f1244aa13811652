/*
 * Rebroadcasts each update-progress notification as a local Intent with a fixed action, for
 * receivers registered in the same process.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.update.UpdateProgressNotify;
import com.quatero.cloudgame.widget.ContextUtil;

import java.util.Set;

class UpdateProgressCallback implements UpdateProgressNotify {

    final SettingChannel host;

    UpdateProgressCallback(SettingChannel host) {
        this.host = host;
    }

    @Override
    public void onNotify(String notifyBody) {
        // Each top-level JSON key becomes a string extra, so {"progress":42} adds the extra
        // progress="42".
        JSONObject jsonObject = JSON.parseObject(notifyBody);
        Intent intent = new Intent("boyu.intent.action.updateProgress");
        Set<String> keys = jsonObject.keySet();
        for (String k : keys) {
            intent.putExtra(k, jsonObject.getString(k));
        }
        LocalBroadcastManager.getInstance(ContextUtil.getContext()).sendBroadcast(intent);
    }
}
