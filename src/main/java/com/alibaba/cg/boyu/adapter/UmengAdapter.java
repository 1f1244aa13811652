/*
 * Thin wrapper over the Umeng analytics agent that forwards custom events together with the
 * context stored by init. init must run before any event call, because until then mContext is null
 * and every call passes it on.
 */
package com.alibaba.cg.boyu.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class UmengAdapter {

    private Context mContext;

    /**
     * 触发自定义事件.
     *
     * @param eventId 事件id
     * @param label   事件标签
     */
    public void onEvent(String eventId, String label) {
        // A null or empty label sends the event without a label rather than with an empty one.
        if (!TextUtils.isEmpty(label)) {
            MobclickAgent.onEvent(mContext, eventId, label);
        } else {
            MobclickAgent.onEvent(mContext, eventId);
        }
    }

    /**
     * 触发自定义事件.
     *
     * @param eventId 事件id
     * @param value   事件值
     */
    public void onEventValue(String eventId, Map<String, String> params, int value) {
        MobclickAgent.onEventValue(mContext, eventId, params, value);
    }

    /**
     * 初始化 设置页面采集模式 设置事件处理模式
     *
     * @param context
     */
    public void init(Context context) {
        // In manual page mode, pages are recorded only when they are reported explicitly.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
        mContext = context;
    }

    public void onEventObject(String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(mContext, eventId, params);
    }

}
