package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PreloadChannel implements MethodChannel.MethodCallHandler {
    /**
     * All state is static and shared by every instance. bucket and homePreloadData are public and
     * filled from outside this class.
     */
    private static boolean preloadReady;
    private static MethodChannel.Result pendingResult;
    public static String bucket;
    public static Map<String, Object> homePreloadData;

    /**
     * Three outcomes are possible. Before preloadReady, it replies with error "-1". With an empty
     * bucket or null data, it also replies with error "-1". Otherwise it replies once and
     * clears both fields, so the data is handed out a single time.
     */
    private void handleHomePreload(@NonNull MethodChannel.Result result) {
        if(!preloadReady) {
            result.error("-1","","");
            return;
        }
        if (TextUtils.isEmpty(bucket) || homePreloadData == null) {
            result.error("-1","","");
            return;
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("data", homePreloadData);
        reply.put("bucket", bucket);
        Log.d("CGHome", "ACGPreloadChannel getHomePreloadData sBucket=" + bucket);
        bucket = "";
        homePreloadData = null;
        result.success(reply);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getHomePreloadData":
                handleHomePreload(result);
                break;
        }
    }
}
