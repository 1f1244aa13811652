// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterBoostActivity: a
// container activity that shows a FlutterView of the app's engine. The page (route) is getUrl(),
// its parameters getUrlParams(), both read from the intent.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import com.idlefish.flutterboost.FlutterBoost;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoostActivity extends Activity {

    /** Intent extra: the page route (String). */
    public static final String EXTRA_URL = "url";
    /** Intent extra: the page parameters (a HashMap<String, Object>). */
    public static final String EXTRA_URL_PARAM = "url_param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FlutterView(this));
    }

    /** The container on top shows the engine: its ActivityAware plug-ins get this activity. */
    @Override
    protected void onResume() {
        super.onResume();
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        if (engine != null) {
            engine.getPlugins().attachToActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        if (engine != null) {
            engine.getPlugins().detachFromActivity(this);
        }
    }

    public String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrlParams() {
        Serializable params = getIntent().getSerializableExtra(EXTRA_URL_PARAM);
        return params instanceof Map ? (Map<String, Object>) params : new HashMap<String, Object>();
    }
}
