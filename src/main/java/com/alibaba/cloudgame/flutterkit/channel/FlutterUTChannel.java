/*
 * Turns page and event tracking calls from Flutter into UT reports. Page enter and setPage add spm
 * links and device fields to the parameters and hand them to the current ACGFlutterActivity.
 * Click, expose and custom events remove reserved keys, copy the rest and send them to
 * CGUTProtocol.trackCustomEvent under a per-type event name. Two static fields carry spm state
 * between calls, and addSpmUrl prefers the last click's spm over the last page's. Non-map
 * arguments get no reply, and none of the matched methods reply either.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.heartbeat.AppLiveHeartbeat;
import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.ut.CGUTProtocol;
import com.quatero.cloudgame.widget.DeviceUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.quatero.cloudgame.widget.XUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterUTChannel implements MethodChannel.MethodCallHandler {
    /**
     * Added to reports as fpver when it is non-empty. Nothing in this class assigns it.
     */
    public static String fpVersion = "";

    /**
     * Set on page enter and setPage. It is null after a page that has no spm.
     */
    private static String lastPageSpm = "";
    /**
     * Set on each click, and null after a click that has no spm.
     */
    private static String currentSpm = "";

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Debug logging and the heartbeat start only happen when XEnv reports a non-zero
        // environment.
        if (XEnv.getEnv() != 0) {
            Log.d("ACGUTChannel", "onMethodCall: method=" + call.method + " params=" + call.arguments);
        }
        if (!(call.arguments instanceof Map)) {
            return;
        }
        if (XEnv.getEnv() != 0) {
            AppLiveHeartbeat.getInstance().start();
        }
        if (call.method.equals("setPage")) {
            setPage((Map) call.arguments);
        } else if (call.method.equals("pageEnter")) {
            onPageEnter((Map) call.arguments);
        } else if (call.method.equals("pageLeave")) {
            onPageLeave((Map) call.arguments);
        } else if (call.method.equals("click")) {
            onClick((Map) call.arguments);
        } else if (call.method.equals("expose")) {
            onExpose((Map) call.arguments);
        } else if (call.method.equals("custom")) {
            onCustom((Map) call.arguments);
        } else if (call.method.equals("customByCode")) {
            onCustomByCode((Map) call.arguments);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Overwrites spm-url and pre_spm. With a click spm recorded, both are set to that spm.
     * Otherwise they are set to the page spm plus ".1.1", so a page spm of a.b becomes a.b.1.1.
     * With neither recorded, params are left unchanged.
     */
    private void addSpmUrl(Map<String, String> params) {
        if (!TextUtils.isEmpty(currentSpm)) {
            params.put("spm-url", currentSpm);
            params.put("pre_spm", currentSpm);
        } else {
            if (TextUtils.isEmpty(lastPageSpm)) {
                return;
            }
            params.put("spm-url", lastPageSpm + ".1.1");
            params.put("pre_spm", lastPageSpm + ".1.1");
        }
    }

    /**
     * An exception here is logged and skips the remaining puts. For example, a failure in getScore
     * also leaves out build_id.
     */
    private void addDeviceInfo(Map<String, String> params) {
        try {
            if (!TextUtils.isEmpty(fpVersion)) {
               params.put("fpver", fpVersion);
            }
            params.put("device_type", String.valueOf(DeviceUtil.getScore()));
            params.put("build_id", XUtils.getMTLBuildId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCommonExtras(Map<String, String> params) {
    }

    private void onPageEnter(Map<String, String> params) {
        Log.d("ACGUTChannel", "pageEnter");
        // Falls back to the top activity from AppLifecycleFacade. Anything other than an
        // ACGFlutterActivity gets nothing, and lastPageSpm keeps its old value.
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity == null) {
            activity = com.taobao.application.common.AppLifecycleFacade.getTopActivity();
        }
        if (activity instanceof ACGFlutterActivity) {
            if (params == null) {
                params = new HashMap<>();
            }
            addSpmUrl(params);
            addDeviceInfo(params);
            addCommonExtras(params);
            // Read before hidePage, which removes "spm" from params. A page without "spm" sets
            // this to null, which addSpmUrl treats as empty.
            lastPageSpm = params.get("spm");
            ((ACGFlutterActivity) activity).hidePage(params);
        }
    }

    /**
     * Passes params on unchanged, with no spm or device fields added.
     */
    private void onPageLeave(Map<String, String> params) {
        Log.d("ACGUTChannel", "pageLeave");
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity == null) {
            activity = com.taobao.application.common.AppLifecycleFacade.getTopActivity();
        }
        if (activity instanceof ACGFlutterActivity) {
            if (params == null) {
                params = new HashMap<>();
            }
            ((ACGFlutterActivity) activity).disappearPage(params);
        }
    }

    /**
     * Removes arg1 to arg3, eventName, pageName and, when the event name is still empty,
     * ControlName, so they are not reported as properties. The spm stays in the properties.
     */
    private void onClick(Map<String, String> params) {
        try {
            String arg1 = "";
            String arg2 = "";
            String arg3 = "";

            String eventName = "";
            String pageName = "";
            String controlName = "";

            if (params.containsKey("arg1")) {
                arg1 = params.remove("arg1");
            }
            if (params.containsKey("arg2")) {
                arg2 = params.remove("arg2");
            }
            if (params.containsKey("arg3")) {
                arg3 = params.remove("arg3");
            }
            if (params.containsKey("eventName")) {
                eventName = params.remove("eventName");
            } else {
                eventName = arg1;
            }

            if (TextUtils.isEmpty(eventName)) {
                if (params.containsKey("ControlName")) {
                    controlName = params.remove("ControlName");
                    eventName = controlName;
                }
            }

            if (params.containsKey("pageName")) {
                pageName = params.remove("pageName");
            }
            // A click without spm sets this to null, which addSpmUrl treats as empty, so later
            // reports fall back to the page spm.
            currentSpm = params.get("spm");

            // Device fields go into this copy rather than into the Dart argument map.
            Map<String, String> utParams = new HashMap<String, String>(params.size());
            utParams.putAll(params);

            addDeviceInfo(utParams);
            addCommonExtras(utParams);

            CGUTProtocol utTracker = QuateRoGameService.getService(CGUTProtocol.class);
            if (utTracker != null) {
                // Clicks are reported as reportClick with event id 0, and pageName is the removed
                // value or "" if Dart sent none.
                utTracker.trackCustomEvent(pageName, 0, "alicgBoyu", "event", "reportClick", utParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom events share the code path and report name of customByCode.
     */
    private void onCustom(Map<String, String> params) {
        onCustomByCode(params);
    }

    /**
     * Removes the same keys as expose, plus eventId, and adds spm link fields before copying.
     * Reported as reportCustomEventByCode.
     */
    private void onCustomByCode(Map<String, String> params) {
        try {
            String arg1 = "";
            String arg2 = "";
            String arg3 = "";

            String eventName = "";
            String pageName = "";

            if (params.containsKey("arg1")) {
                arg1 = params.remove("arg1");
            }
            if (params.containsKey("arg2")) {
                arg2 = params.remove("arg2");
            }
            if (params.containsKey("arg3")) {
                arg3 = params.remove("arg3");
            }
            if (params.containsKey("eventName")) {
                eventName = params.remove("eventName");
            }
            if (params.containsKey("pageName")) {
                pageName = params.remove("pageName");
            }

            int eventIdCode = 0;
            try {
                // eventId is always removed from the properties. Its value is sent as the event id,
                // and a non-number is logged and ignored.
                String eventId = params.remove("eventId");
                if (eventId != null) {
                    // An eventId of "2101" becomes 2101. A missing or non-numeric value leaves the
                    // event id at 0.
                    eventIdCode = Integer.parseInt(eventId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addSpmUrl(params);
            Map<String, String> utParams = new HashMap<String, String>(params.size());
            utParams.putAll(params);
            addDeviceInfo(utParams);
            addCommonExtras(utParams);

            CGUTProtocol utTracker = QuateRoGameService.getService(CGUTProtocol.class);
            if (utTracker != null) {
                utTracker.trackCustomEvent(pageName, eventIdCode, "alicgBoyu", "event", "reportCustomEventByCode", utParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reported as reportExpose with event id 0 and without spm link fields.
     */
    private void onExpose(Map<String, String> params) {
        try {
            String arg1 = "";
            String arg2 = "";
            String arg3 = "";

            String eventName = "";
            String pageName = "";

            if (params.containsKey("arg1")) {
                arg1 = params.remove("arg1");
            }
            if (params.containsKey("arg2")) {
                arg2 = params.remove("arg2");
            }
            if (params.containsKey("arg3")) {
                arg3 = params.remove("arg3");
            }
            if (params.containsKey("eventName")) {
                eventName = params.remove("eventName");
            }
            if (params.containsKey("pageName")) {
                pageName = params.remove("pageName");
            }
            Map<String, String> utParams = new HashMap<String, String>(params.size());
            utParams.putAll(params);

            addDeviceInfo(utParams);
            addCommonExtras(utParams);

            CGUTProtocol utTracker = QuateRoGameService.getService(CGUTProtocol.class);
            if (utTracker != null) {
                utTracker.trackCustomEvent(pageName, 0, "alicgBoyu", "event", "reportExpose", utParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onPageEnter, there is no fallback to the top activity. Any other activity leaves
     * lastPageSpm unchanged.
     */
    public void setPage(Map<String, String> params) {
        Log.d("ACGUTChannel", "setPage");
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity instanceof ACGFlutterActivity) {
            addSpmUrl(params);
            addDeviceInfo(params);
            addCommonExtras(params);
            // Read before setPageInfo, which removes "spm" from params.
            lastPageSpm = params.get("spm");
            ((ACGFlutterActivity) activity).setPageInfo(params);
        }
    }
}
