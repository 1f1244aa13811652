package com.alibaba.cloudgame.service.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Reporting helpers of the SDK. Monitor events go out as custom analytics events through
 * CGPaasUTProtocol, with the extra fields kept by CGReportExtraInfoProtocol; without those
 * services they are dropped.
 */
public class CGGameEventUtil {
    private static final String TAG = "CGGameEventUtil";
    public static final String ACTION_ACG_GAMEEVENT = "ACTION_ACG_GAMEEVENT";
    static final String KEY_MONITOR_ACCESS = "monitor_access";

    /**
     * Adds a field to the reports of one analytics chain ("0" init, "10" game ...).
     */
    public static void putCGReportExtraInfo(String chainId, String key, Object value) {
        CGReportExtraInfoProtocol extraInfo = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (extraInfo != null) {
            extraInfo.addParam(chainId, key, value);
        }
    }

    /**
     * Adds a field to every report.
     */
    public static void putCGGlobalInfo(String key, Object value) {
        CGReportExtraInfoProtocol extraInfo = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (extraInfo != null) {
            extraInfo.addGlobalParam(key, value);
        }
    }

    /**
     * Sends one monitor event: arg2/arg3 name it ("init"/"paas", "event"/"broadCast" ...); type,
     * code and message are the event's, content any body (non-strings as JSON). Null values are
     * left out.
     */
    public static void reportMonitorEvent(String chainId, String arg2, String arg3, String type, Object content,
                                          String code, String message, Map<String, Object> extParams) {
        CGPaasUTProtocol utProtocol = CloudGameService.getService(CGPaasUTProtocol.class);
        if (utProtocol == null) {
            LogUtil.d(TAG, "no CGPaasUTProtocol, drop " + arg2 + "/" + arg3 + " " + code);
            return;
        }
        Map<String, Object> args = new HashMap<>();
        CGReportExtraInfoProtocol extraInfo = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (extraInfo != null) {
            args.putAll(extraInfo.getGloabalParams());
            args.putAll(extraInfo.getReportExtraInfoMap(chainId));
        }
        if (extParams != null) {
            args.putAll(extParams);
        }
        putIfNotNull(args, "type", type);
        putIfNotNull(args, "code", code);
        putIfNotNull(args, "message", message);
        if (content != null) {
            args.put("content", content instanceof String ? content : JSON.toJSONString(content));
        }
        utProtocol.trackCustomEvent("", 0, "alicgPaaS", arg2, arg3, args, "");
    }

    /**
     * Reports the last network change (kept as the global "monitor_access" field) off the
     * caller's thread.
     */
    public static void submitNetworkAccessAction() {
        CGTaskExecutorsService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                CGReportExtraInfoProtocol extraInfo = CloudGameService.getService(CGReportExtraInfoProtocol.class);
                Object access = extraInfo == null ? null : extraInfo.getGloabalParams().get(KEY_MONITOR_ACCESS);
                reportMonitorEvent("0", "event", "networkAccess", null, access, null, null, null);
            }
        });
    }

    /**
     * Sends an SDK event as the local broadcast ACTION_ACG_GAMEEVENT (the Flutter PaaS channel
     * shows them in debug mode).
     */
    public static void sendACGGameEventBroadcast(Context context, int type, String code, String message, String level) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_ACG_GAMEEVENT);
        intent.putExtra("EVENT_TYPE", type);
        intent.putExtra("EVENT_CODE", code);
        intent.putExtra("EVENT_MESSAGE", message);
        intent.putExtra("EVENT_LEVEL", level);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void putIfNotNull(Map<String, Object> args, String key, Object value) {
        if (value != null) {
            args.put(key, value);
        }
    }
}
