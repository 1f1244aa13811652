package com.alibaba.cg.base.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.ACGFlutterLandscapeActivity;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;

/**
 * Opens Flutter pages from acg://flutter URLs, e.g.
 * acg://flutter?init_orientation=3&un_flutter=true&flutter_path=/
 */
public class FlutterRouter {

    private static final String TAG = "FlutterRouter";
    private static final FlutterRouter INSTANCE = new FlutterRouter();

    public static FlutterRouter getInstance() {
        return INSTANCE;
    }

    /**
     * flutter_path is the page route. init_orientation is an ActivityInfo screen orientation: a
     * landscape one opens the landscape container, any other value or none the portrait one. Every
     * query parameter goes to the page parameters, with the URL as _f_origin_url and the route as
     * flutterPageName, which the containers read.
     */
    public void openUrl(Context context, String url) {
        LogUtil.logd(TAG, "openUrl " + url);
        Uri uri = Uri.parse(url);
        HashMap<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        params.put("_f_origin_url", url);
        params.put("flutterPageName", uri.getQueryParameter("flutter_path"));

        Class<?> container = isLandscape(uri.getQueryParameter("init_orientation"))
                ? ACGFlutterLandscapeActivity.class : ACGFlutterActivity.class;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(context, container);
        intent.putExtra(FlutterBoostActivity.EXTRA_URL_PARAM, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean isLandscape(String orientation) {
        int value;
        try {
            value = Integer.parseInt(orientation);
        } catch (NumberFormatException e) {
            return false;
        }
        return value == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || value == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || value == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || value == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }
}
