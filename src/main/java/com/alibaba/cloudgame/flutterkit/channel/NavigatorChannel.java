/*
 * Lets Flutter open app pages by URL and report which page and layer it is showing. The page and
 * layer names live in static fields shared by every instance. Each change is passed to the static
 * PageInfoListener when one is set, and is only stored when none is. Setting a page clears the
 * layer, so setLayerName refines whichever page was set last.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quatero.cloudgame.widget.ContextUtil;
import com.taobao.android.nav.Nav;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class NavigatorChannel implements MethodChannel.MethodCallHandler {

    private static String pageName = "";

    private static String layerName = "";

    /**
     * A requestCode of 0 opens the URL plainly, and any other value asks Nav for a result with
     * that code. An empty URL, a missing context or an exception from Nav ends the call quietly,
     * with only a log entry or stack trace.
     */
    private void navigate(String schemeURL, int requestCode) {
        if (schemeURL == null || schemeURL.isEmpty()) {
            Log.d("ACGNavigatorChannel", "ACGFlutterNavigatorChannel.navigateForResult schemeURL is empty");
            return;
        }

        try {
            Context context = ContextUtil.getContext();
            if (context == null) {
                Log.d("ACGNavigatorChannel", "ACGFlutterNavigatorChannel.navigateForResult Activity is null");
                return;
            }
            Nav nav = Nav.from(context);
            if (requestCode != 0) {
                nav.forResult(requestCode);
            }
            nav.toUri(schemeURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equals("navigate")) {
            // The arguments are the URL string itself, not a map, and the reply is success
            // whatever happened during navigation.
            String schemeURL = (String) methodCall.arguments;
            navigate(schemeURL, 0);
            result.success(null);
        } else if (methodCall.method.equals("setPageName")) {
            if (!(methodCall.arguments instanceof Map)) {
                return;
            }
            Map<String, Object> args = (Map<String, Object>) methodCall.arguments;
            if (args.containsKey("pageName")) {
                pageName = (String) args.get("pageName");
            } else {
                pageName = "";
            }
            // Changing the page resets the layer, so the listener gets (newPage, "") until
            // setLayerName is called.
            layerName = "";
            if (pageListener == null) {
                return;
            }
            pageListener.onPageInfoChanged(pageName, layerName);
        } else if (methodCall.method.equals("setLayerName")) {
            if (!(methodCall.arguments instanceof Map)) {
                return;
            }
            Map<String, Object> args = (Map<String, Object>) methodCall.arguments;
            if (args.containsKey("layerName")) {
                // A missing layerName key clears the layer while the current page is kept.
                layerName = (String) args.get("layerName");
            } else {
                layerName = "";
            }
            if (pageListener == null) {
                return;
            }
            pageListener.onPageInfoChanged(pageName, layerName);
        } else {
            result.notImplemented();
        }
    }

    public interface PageInfoListener {
        void onPageInfoChanged(String pageName, String layerName);
    }

    private static PageInfoListener pageListener;

}
