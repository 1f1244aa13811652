/*
 * Stores the selected server environment as an int preference under "boyu_env", defaulting to 0
 * when unset; VersionUpdateAdapter.checkUpdate treats 1 as prepub and any other value as
 * production.
 */
package com.alibaba.cg.boyu.adapter;

import android.content.Context;

import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.StorageTools;

public class EnvAdapter implements EnvProtocol {

    private final String TAG = "EnvAdapter";

    @Override
    public int getEnv(Context context) {
        int env = StorageTools.getPreferenceInt(context, "boyu_env", 0);
        LogUtil.logd(TAG, "getEnv:" + env);
        return env;
    }

    @Override
    public void setEnv(Context context, int env) {
        LogUtil.logd(TAG, "setEnv:" + env);
        StorageTools.savePreferenceInt(context, "boyu_env", env);
    }
}
