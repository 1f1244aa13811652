/*
 * Holds extra analytics report parameters at two levels. Global parameters start from the
 * analytics service's global args. Per-chain parameters are keyed by the chain ID that
 * BaseCGAnalyticsService derives from a method chain ID. Readers get a chain's map, or an empty
 * one, either as a map or as JSON.
 */
package com.alibaba.cloudgame.plugin;

import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.cache.LruMap;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ReportExtraInfoImpl implements CGReportExtraInfoProtocol {

    private Map<String, Object> globalParams = new HashMap<>();

    /**
     * 按调用链 ID 缓存的上报参数，容量为 20
     */
    private LruMap<String, Map<String, Object>> chainParams = new LruMap<>(20);

    /**
     * If the analytics service throws, the error is printed and the global params start empty.
     */
    public ReportExtraInfoImpl() {
        try {
            globalParams.putAll(BaseCGAnalyticsService.getInstance().getGloabalNormalArgs());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty keys and null values are dropped; an existing key is overwritten.
     */
    @Override
    public void addGlobalParam(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        globalParams.put(key, value);
    }

    /**
     * Nothing is stored when the method chain ID maps to an empty chain ID; the first write for a
     * chain creates its map and puts it into the LRU cache.
     */
    @Override
    public void addParam(String methodChainId, String key, Object value) {
        String chainId = BaseCGAnalyticsService.getInstance().getChainId(methodChainId);

        if (!TextUtils.isEmpty(chainId)) {
            Map<String, Object> values = chainParams.get(chainId);
            if (values == null) {
                values = new HashMap<>();
            }
            values.put(key, value);
            chainParams.put(chainId, values);
        }
    }

    @Override
    public void addParams(String methodChainId, Map<String, Object> params) {
        String chainId = BaseCGAnalyticsService.getInstance().getChainId(methodChainId);

        if (!TextUtils.isEmpty(chainId) && params != null) {
            Map<String, Object> newParams = chainParams.get(chainId);
            if (newParams == null) {
                newParams = new HashMap<>();
            }

            // Incoming params overwrite existing keys, so {a=1} merged with {a=2} leaves a=2.
            newParams.putAll(params);
            chainParams.put(chainId, newParams);
        }
    }

    /**
     * Only the chain params are cleared; the global params stay.
     */
    @Override
    public void clearData() {
        chainParams.evictAll();
    }

    /**
     * Returns a copy, so callers cannot change the stored global params through it.
     */
    @Override
    public Map<String, Object> getGloabalParams() {
        return new HashMap<>(globalParams);
    }

    @Override
    public Map<String, Object> getReportExtraInfoMap(String methodChainId) {

        String chainId = BaseCGAnalyticsService.getInstance().getChainId(methodChainId);
        Map<String, Object> params = null;

        if (!TextUtils.isEmpty(chainId)) {
            params = chainParams.get(chainId);
        }

        // Never returns null: an unknown or empty chain gives a new empty map.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * With nothing recorded for the chain, this yields {}.
     */
    @Override
    public String getReportExtraInfoStr(String methodChainId) {
        return JSON.toJSONString(getReportExtraInfoMap(methodChainId));
    }
}
