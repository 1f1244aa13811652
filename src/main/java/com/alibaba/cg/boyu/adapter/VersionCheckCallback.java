/*
 * Parses the server's update-check reply and decides whether the server's version number is newer
 * than the local one. It stores the result on the shared VersionUpdateAdapter and reports it to an
 * UpdateNotify as a JSON string. A missing body, a bad code, a missing result, an unparsable
 * version or a missing updateType each end in a reply with needUpdate false, so the caller still
 * gets an answer.
 */
package com.alibaba.cg.boyu.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.update.UpdateNotify;
import com.quatero.cloudgame.widget.LogUtil;

import app.http.model.HttpCallback;
import app.http.model.HttpResponse;

class VersionCheckCallback implements HttpCallback {
    final VersionUpdateAdapter adapter;
    final UpdateNotify updateNotify;

    VersionCheckCallback(VersionUpdateAdapter adapter, UpdateNotify updateNotify) {
        this.adapter = adapter;
        this.updateNotify = updateNotify;
    }

    @Override
    public void onResponse(HttpResponse response) {
        LogUtil.logd("VersionUpdateAdapter", "CHECK_UPDATE_API response: " + response.dataJson);
        JSONObject respObject = JSON.parseObject(response.dataJson);
        if (respObject != null) {
            JSONObject resultObject;
            // A missing code, or any value other than 0, counts as a failure.
            Integer code = respObject.getInteger("code");
            if (code == null || code != 0) {
                LogUtil.loge("VersionUpdateAdapter", "can not get response");
                notifyNoUpdate();
                return;
            }

            resultObject = respObject.getJSONObject("result");
            if (resultObject == null) {
                notifyNoUpdate();
                return;
            }

            // downloadUrl and latestVersion are stored before the version comparison, so they stay
            // set even when a later check ends in a no-update reply.
            adapter.downloadUrl = resultObject.getString("downloadUrl");
            String versionVid = resultObject.getString("versionVid");
            String versionDesc = resultObject.getString("versionDesc");
            LogUtil.logd("VersionUpdateAdapter", "downloadUrl:" + adapter.downloadUrl + ", versionvid:" + versionVid);

            adapter.latestVersion = versionVid;
            try {
                // Both sides must parse as longs: versionVid "120" against local "115" sets
                // needUpdate true, and "115" against "115" sets it false. A value such as "1.2" on
                // either side throws and ends in a no-update reply.
                long vid = Long.parseLong(versionVid);
                if (vid > Long.parseLong(adapter.localVersionCode)) {
                    adapter.needUpdate = true;
                } else {
                    adapter.needUpdate = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                adapter.needUpdate = false;
                notifyNoUpdate();
                return;
            }

            // A missing updateType ends in a no-update reply, while adapter.needUpdate keeps the
            // value set above.
            Integer updateType = resultObject.getInteger("updateType");
            if (updateType == null) {
                LogUtil.loge("VersionUpdateAdapter", "updateType is null");
                notifyNoUpdate();
                return;
            }
            LogUtil.logd("VersionUpdateAdapter", "needUpdate:" + adapter.needUpdate + ", updateType:" + updateType);

            // The success reply carries needUpdate, updateType and versionDesc, while every
            // failure reply carries only needUpdate.
            JSONObject json = new JSONObject();
            json.put("needUpdate", adapter.needUpdate);
            json.put("updateType", updateType);
            json.put("versionDesc", versionDesc);
            updateNotify.notifyUpdateResult(json.toJSONString());
        } else {
            // a failed request has no body
            notifyNoUpdate();
        }
    }

    /**
     * Answers "no update" when the check fails, so that the caller is not left waiting.
     */
    private void notifyNoUpdate() {
        JSONObject json = new JSONObject();
        json.put("needUpdate", false);
        updateNotify.notifyUpdateResult(json.toJSONString());
    }
}
