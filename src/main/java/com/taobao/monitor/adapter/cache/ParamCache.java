/*
 * Reads monitoring switches at startup from the host parameters and the private "apm" shared
 * preferences, and copies them into static fields of other classes. init runs four steps in order:
 * it sets the speed flag, publishes the isApm switches to CommonStore, loads the page-load and
 * algorithm switches, and then whitelists the sampled special pages. When global_sample is false,
 * most of the boolean switches are forced off whatever their stored values are. The instance
 * itself keeps no state, so init has to run before those static fields are read.
 */
package com.taobao.monitor.adapter.cache;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.android.speed.TBSpeed;
import com.taobao.monitor.adapter.config.AdapterDefaults;
import com.taobao.monitor.common.MonitorSwitches;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.impl.common.CommonConfig;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.impl.common.filter.StringFilter;
import com.taobao.monitor.impl.data.block.BlockWatcher;
import com.taobao.monitor.procedure.ProcedureConstants;
import com.taobao.application.common.impl.CommonStore;

import apm.core.procedure.param.ProcedureParams;

import java.util.HashMap;
import java.util.Random;

public class ParamCache {
    private static final String TAG = "ParamCache";

    /**
     * The holder class is initialised on first access, so the single instance is created lazily by
     * JVM class initialisation.
     */
    public static ParamCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Application application, HashMap<String, Object> params) {


        applySpeedFlag(params);

        SharedPreferences preferences = application.getSharedPreferences("apm", Context.MODE_PRIVATE);


        syncApmSwitches(application, preferences);

        loadSwitches(preferences);

        loadSpecialPageSamples(preferences);
    }

    /**
     * A null map leaves the speed flag untouched, while a missing or non-String value resets it to
     * "normal".
     */
    private void applySpeedFlag(HashMap<String, Object> params) {
        if (params != null) {
            Object speedFlag = params.get("speedFlag");
            if (speedFlag instanceof String) {
                ProcedureConstants.speedFlag = (String) speedFlag;
            } else {
                ProcedureConstants.speedFlag = "normal";
            }
        }
    }

    private void loadSwitches(SharedPreferences preferences) {
        boolean globalSample = preferences.getBoolean("global_sample", true);
        LoggerProxy.log("ParamCache", "global_sample", globalSample);

        CommonConfig.needActivityPage = preferences.getBoolean("need_activity_page", true);
        LoggerProxy.log("ParamCache", "need_activity_page", CommonConfig.needActivityPage);

        // The fallback is the field's current value, so a missing key keeps the built-in default,
        // and the result is still ANDed with globalSample.
        CommonConfig.pageLoadSample = globalSample && preferences.getBoolean("page_load_sample", CommonConfig.pageLoadSample);
        LoggerProxy.log("ParamCache", "page_load_sample", CommonConfig.pageLoadSample);

        CommonConfig.fragmentPageLoadSample = globalSample && preferences.getBoolean("fragment_page_load_sample", CommonConfig.fragmentPageLoadSample);
        LoggerProxy.log("ParamCache", "fragment_page_load_sample", CommonConfig.fragmentPageLoadSample);

        CommonConfig.customPageSample = globalSample && preferences.getBoolean("custom_page_sample", CommonConfig.customPageSample);
        LoggerProxy.log("ParamCache", "custom_page_sample", CommonConfig.customPageSample);

        // The chained assignment gives both static flags the same value.
        ProcedureParams.needProcedureParamMapCopy = MonitorSwitches.needProcedureParamMapCopy = globalSample && preferences.getBoolean("need_procedure_param_map_copy", false);
        LoggerProxy.log("ParamCache", "need_procedure_param_map_copy", ProcedureParams.needProcedureParamMapCopy);

        // The algorithm is stored as an int ordinal, and its default is the ordinal of
        // AdapterDefaults.defaultAlgorithm.
        CommonConfig.defaultAlgorithm = PageVisibleAlgorithm.valueOf(preferences.getInt("default_algorithm", AdapterDefaults.defaultAlgorithm.ordinal()));
        LoggerProxy.log("ParamCache", "default_algorithm", CommonConfig.defaultAlgorithm);

        CommonConfig.openBadTokenHook = globalSample && preferences.getBoolean("open_bad_token_hook", true);

        CommonConfig.needCanvasAlgorithm = globalSample && preferences.getBoolean("need_canvas_algorithm", true);
        LoggerProxy.log("ParamCache", "need_canvas_algorithm", CommonConfig.needCanvasAlgorithm);

        CommonConfig.needSpecificViewAreaAlgorithm = globalSample && preferences.getBoolean("need_specific_view_area_algorithm", false);
        LoggerProxy.log("ParamCache", "need_specific_view_area_algorithm", CommonConfig.needSpecificViewAreaAlgorithm);

        CommonConfig.needShadowAlgorithm = globalSample && preferences.getBoolean("need_shadow_algorithm", false);
        LoggerProxy.log("ParamCache", "need_shadow_algorithm", CommonConfig.needShadowAlgorithm);

        // Below API 16 this step is skipped, and needBlockWatcher keeps its current value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BlockWatcher.needBlockWatcher = globalSample && preferences.getBoolean("block_watcher_sample", BlockWatcher.needBlockWatcher);
        }
    }

    private void syncApmSwitches(Application application, SharedPreferences preferences) {
        boolean isApm = preferences.getBoolean("isApm", true);

        CommonStore.instance().putBoolean("isApm", isApm);

        // The non-short-circuit & means isSpeedEdition is called even when isApm is false.
        CommonStore.instance().putBoolean("isApmSpeed", TBSpeed.isSpeedEdition(application, "apm") & isApm);
    }

    /**
     * 特殊页面按比例采样
     */
    private void loadSpecialPageSamples(SharedPreferences preferences) {
        String specialPageSampleRate = preferences.getString("special_page_sample", "");
        try {
            // 特殊页面采样：ClassName:0.1,ClassName:0.0
            if (TextUtils.isEmpty(specialPageSampleRate)) {
                return;
            }
            // 生成随机数
            float random = new Random(System.currentTimeMillis()).nextFloat();

            LoggerProxy.log("ParamCache", "computeRandomSample", random);

            String[] samples = specialPageSampleRate.split(",");
            if (samples.length > 0) {
                for (String sample : samples) {
                    String[] split = sample.split(":");
                    // Entries without exactly one colon are skipped, a rate of 0.0 never matches
                    // and a rate of 1.0 always matches, because nextFloat lies in [0, 1).
                    if (split.length == 2 && random < Float.parseFloat(split[1])) {
                        StringFilter.addToWhitelist(split[0]);
                        LoggerProxy.log("ParamCache", "special_page_sample", split[0]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private ParamCache() {
    }

    private static class SingletonHolder {
        private static final ParamCache INSTANCE = new ParamCache();
    }
}
